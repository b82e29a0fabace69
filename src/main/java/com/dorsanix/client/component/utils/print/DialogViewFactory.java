/*
 * Hides the concrete dialog type: each create call builds a new CustomeDialog for the given
 * context.
 */
package com.dorsanix.client.component.utils.print;

import android.content.Context;

public class DialogViewFactory {
    private DialogViewFactory() {
    }

    public static DialogView create(Context context) {
        return new CustomeDialog(context);
    }
}
