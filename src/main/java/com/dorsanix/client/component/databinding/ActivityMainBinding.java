/*
 * Binds the views of the activity_main layout to typed final fields, so callers reach them without
 * repeated lookups. Either inflate overload builds the view tree and hands it to bind, which can
 * also be called directly on a tree that is already inflated. bind finds each required child by
 * id, casts it, and passes all of them to the private constructor. The root is a DrawerLayout
 * returned by getRoot, and the same object also fills idDrawerLayout. If any required child is
 * absent, bind throws instead of returning a partial binding.
 */
package com.dorsanix.client.component.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.dorsanix.client.component.R;

public final class ActivityMainBinding implements ViewBinding {
  /**
   * Outermost view of the inflated layout, exposed through getRoot; bind stores the same
   * DrawerLayout here and in idDrawerLayout.
   */
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final Button button;

  /**
   * Not found by id: bind casts the root itself into this field, so it is the same object that
   * getRoot returns.
   */
  @NonNull
  public final DrawerLayout idDrawerLayout;

  @NonNull
  public final RelativeLayout idMainRootviewRl;

  @NonNull
  public final ImageView idMainTitleIconIv;

  @NonNull
  public final TextView idMainTitleIconText;

  @NonNull
  public final RelativeLayout idMainTitleLeft;

  @NonNull
  public final RelativeLayout idMainTitleRight;

  @NonNull
  public final RelativeLayout idMainTitleRl;

  @NonNull
  public final RecyclerView idMainTopRightRl;

  @NonNull
  public final View lineMainTitle;

  @NonNull
  public final FrameLayout lyContent;

  @NonNull
  public final RadioGroup tabsRg;

  private ActivityMainBinding(@NonNull DrawerLayout rootView, @NonNull Button button,
      @NonNull DrawerLayout idDrawerLayout, @NonNull RelativeLayout idMainRootviewRl,
      @NonNull ImageView idMainTitleIconIv, @NonNull TextView idMainTitleIconText,
      @NonNull RelativeLayout idMainTitleLeft, @NonNull RelativeLayout idMainTitleRight,
      @NonNull RelativeLayout idMainTitleRl, @NonNull RecyclerView idMainTopRightRl,
      @NonNull View lineMainTitle, @NonNull FrameLayout lyContent, @NonNull RadioGroup tabsRg) {
    this.rootView = rootView;
    this.button = button;
    this.idDrawerLayout = idDrawerLayout;
    this.idMainRootviewRl = idMainRootviewRl;
    this.idMainTitleIconIv = idMainTitleIconIv;
    this.idMainTitleIconText = idMainTitleIconText;
    this.idMainTitleLeft = idMainTitleLeft;
    this.idMainTitleRight = idMainTitleRight;
    this.idMainTitleRl = idMainTitleRl;
    this.idMainTopRightRl = idMainTopRightRl;
    this.lineMainTitle = lineMainTitle;
    this.lyContent = lyContent;
    this.tabsRg = tabsRg;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent with attachToParent false inflates the tree without layout params from a
    // parent and leaves it detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is passed as false even when attaching is requested, so the inflater returns the
    // layout root rather than the parent; the root is then added by hand below.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so the error below can name the missing view.
    int id;
    // The labeled block gives one exit for every failed lookup: a break skips the constructor call
    // and falls through to the exception code after the block, with id still holding the id that
    // was not found.
    missingId: {
      id = R.id.button;
      // A view present under this id but of another type makes the cast throw ClassCastException;
      // only a null result reaches the missing-view path.
      Button button = (Button) rootView.findViewById(id);
      if (button == null) {
        break missingId;
      }

      // The root is cast, not looked up, so a root that is not a DrawerLayout fails here with a
      // ClassCastException rather than the missing-view error.
      DrawerLayout idDrawerLayout = (DrawerLayout) rootView;

      id = R.id.id_main_rootview_rl;
      RelativeLayout idMainRootviewRl = (RelativeLayout) rootView.findViewById(id);
      if (idMainRootviewRl == null) {
        break missingId;
      }

      id = R.id.id_main_title_icon_iv;
      ImageView idMainTitleIconIv = (ImageView) rootView.findViewById(id);
      if (idMainTitleIconIv == null) {
        break missingId;
      }

      id = R.id.id_main_title_icon_text;
      TextView idMainTitleIconText = (TextView) rootView.findViewById(id);
      if (idMainTitleIconText == null) {
        break missingId;
      }

      id = R.id.id_main_title_left;
      RelativeLayout idMainTitleLeft = (RelativeLayout) rootView.findViewById(id);
      if (idMainTitleLeft == null) {
        break missingId;
      }

      id = R.id.id_main_title_right;
      RelativeLayout idMainTitleRight = (RelativeLayout) rootView.findViewById(id);
      if (idMainTitleRight == null) {
        break missingId;
      }

      id = R.id.id_main_title_rl;
      RelativeLayout idMainTitleRl = (RelativeLayout) rootView.findViewById(id);
      if (idMainTitleRl == null) {
        break missingId;
      }

      id = R.id.id_main_top_right_rl;
      RecyclerView idMainTopRightRl = (RecyclerView) rootView.findViewById(id);
      if (idMainTopRightRl == null) {
        break missingId;
      }

      id = R.id.line_main_title;
      View lineMainTitle = rootView.findViewById(id);
      if (lineMainTitle == null) {
        break missingId;
      }

      id = R.id.ly_content;
      FrameLayout lyContent = (FrameLayout) rootView.findViewById(id);
      if (lyContent == null) {
        break missingId;
      }

      id = R.id.tabs_rg;
      RadioGroup tabsRg = (RadioGroup) rootView.findViewById(id);
      if (tabsRg == null) {
        break missingId;
      }

      return new ActivityMainBinding((DrawerLayout) rootView, button, idDrawerLayout,
          idMainRootviewRl, idMainTitleIconIv, idMainTitleIconText, idMainTitleLeft,
          idMainTitleRight, idMainTitleRl, idMainTopRightRl, lineMainTitle, lyContent, tabsRg);
    }
    // Checks run in a fixed order, so only the first absent view is named; if both ly_content and
    // tabs_rg are missing, the message names ly_content.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
