/*
 * Inflates the main screen's binding into a FrameLayout with attach set to true. It then checks
 * that the root became the parent's first child and that the binding's fields are the views found
 * in the inflated layout: rg_menu under the root, mainSysContent as mainSysImage's first child,
 * and icon_logo inside mainSysMenu.
 */
package com.dorsanix.client.component.databinding;

import static org.junit.Assert.assertSame;

import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.dorsanix.client.component.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActivityMainScreenBindingTest {

    @Test
    public void inflatesTheMainScreenIntoItsParent() {
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        ActivityMainScreenBinding b = ActivityMainScreenBinding.inflate(
                LayoutInflater.from(RuntimeEnvironment.getApplication()), parent, true);
        assertSame(b.getRoot(), parent.getChildAt(0));
        assertSame(b.rgMenu, b.getRoot().findViewById(R.id.rg_menu));
        assertSame(b.mainSysContent, b.mainSysImage.getChildAt(0));
        assertSame(b.iconLogo, b.mainSysMenu.findViewById(R.id.icon_logo));
    }
}
