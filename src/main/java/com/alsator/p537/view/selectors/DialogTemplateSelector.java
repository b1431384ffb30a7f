/*
 * Picks a dialog's view template by reflection from the dialog's class name, with the same naming
 * and fallback rules as the container selector.
 */
package com.alsator.p537.view.selectors;

import android.content.Context;

import com.alsator.p537.valueObjects.DialogBase;
import com.alsator.p537.view.templates.DialogBaseTemplate;

import java.lang.reflect.Constructor;

public class DialogTemplateSelector {
    public static DialogBaseTemplate selectTemplateForDialog(DialogBase dialog, Context context) {
        DialogBaseTemplate template = null;

        // The name follows the container rule: a DialogPickerDate dialog resolves to
        // com.alsator.p537.view.templates.DialogPickerDateTemplate.
        String templateClass = DialogBaseTemplate.class.getName().replace("DialogBaseTemplate", "") +dialog.getClass().getSimpleName() +"Template";
        try {
            Class<?> cls = Class.forName(templateClass);
            // Only a public (DialogBase, Context) constructor qualifies. Any other signature
            // throws and falls back to the generic DialogBaseTemplate below.
            Constructor<?> constructor = cls.getConstructor(DialogBase.class, Context.class);
            template = (DialogBaseTemplate) constructor.newInstance(dialog, context);
        } catch (Exception e)
        {
            e.printStackTrace();
            template = new DialogBaseTemplate(dialog, context);
        }
        return template;
    }
}
