/*
 * Binds the views of the activity_main_screen layout, whose root is a LinearLayout, to typed final
 * fields. inflate builds the view tree and passes it to bind, which looks up each of the seven
 * required children by id in a fixed order. Only after every lookup succeeds does bind cast the
 * root and call the private constructor. A missing child stops bind with an exception naming that
 * child's resource id, so a returned binding never holds a null view.
 */
package com.dorsanix.client.component.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.dorsanix.client.component.R;

public final class ActivityMainScreenBinding implements ViewBinding {
  /**
   * Returned by getRoot; unlike the children, it is not looked up, only cast from the view given
   * to bind.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView iconLogo;

  @NonNull
  public final ImageView imExperience;

  @NonNull
  public final ImageView imgDoctorOrgSelect;

  @NonNull
  public final FrameLayout mainSysContent;

  @NonNull
  public final RelativeLayout mainSysImage;

  @NonNull
  public final RelativeLayout mainSysMenu;

  @NonNull
  public final RadioGroup rgMenu;

  private ActivityMainScreenBinding(@NonNull LinearLayout rootView, @NonNull ImageView iconLogo,
      @NonNull ImageView imExperience, @NonNull ImageView imgDoctorOrgSelect,
      @NonNull FrameLayout mainSysContent, @NonNull RelativeLayout mainSysImage,
      @NonNull RelativeLayout mainSysMenu, @NonNull RadioGroup rgMenu) {
    this.rootView = rootView;
    this.iconLogo = iconLogo;
    this.imExperience = imExperience;
    this.imgDoctorOrgSelect = imgDoctorOrgSelect;
    this.mainSysContent = mainSysContent;
    this.mainSysImage = mainSysImage;
    this.mainSysMenu = mainSysMenu;
    this.rgMenu = rgMenu;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainScreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false here so the call returns the layout root, which is added to the parent only
    // when attachToParent is set.
    View root = inflater.inflate(R.layout.activity_main_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainScreenBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so the error below can name the missing view.
    int id;
    // A break from this block skips the constructor and leads to the exception below, with id left
    // at the lookup that returned null.
    missingId: {
      id = R.id.icon_logo;
      ImageView iconLogo = (ImageView) rootView.findViewById(id);
      if (iconLogo == null) {
        break missingId;
      }

      id = R.id.im_experience;
      ImageView imExperience = (ImageView) rootView.findViewById(id);
      if (imExperience == null) {
        break missingId;
      }

      id = R.id.img_doctor_org_select;
      ImageView imgDoctorOrgSelect = (ImageView) rootView.findViewById(id);
      if (imgDoctorOrgSelect == null) {
        break missingId;
      }

      id = R.id.main_sys_content;
      FrameLayout mainSysContent = (FrameLayout) rootView.findViewById(id);
      if (mainSysContent == null) {
        break missingId;
      }

      id = R.id.main_sys_image;
      RelativeLayout mainSysImage = (RelativeLayout) rootView.findViewById(id);
      if (mainSysImage == null) {
        break missingId;
      }

      id = R.id.main_sys_menu;
      RelativeLayout mainSysMenu = (RelativeLayout) rootView.findViewById(id);
      if (mainSysMenu == null) {
        break missingId;
      }

      id = R.id.rg_menu;
      RadioGroup rgMenu = (RadioGroup) rootView.findViewById(id);
      if (rgMenu == null) {
        break missingId;
      }

      // The root cast comes after all lookups, so a tree with every child present but a root that
      // is not a LinearLayout throws ClassCastException here instead of the missing-view error.
      return new ActivityMainScreenBinding((LinearLayout) rootView, iconLogo, imExperience,
          imgDoctorOrgSelect, mainSysContent, mainSysImage, mainSysMenu, rgMenu);
    }
    // getResourceName turns the numeric id into a readable resource name for the message; the
    // exception type is NullPointerException although nothing was dereferenced.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
