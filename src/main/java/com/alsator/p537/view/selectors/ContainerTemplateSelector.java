/*
 * Builds the view template for a container by reflection, using the container's class name. If no
 * matching template can be built, it falls back to the generic ContainerBaseTemplate.
 */
package com.alsator.p537.view.selectors;

import android.content.Context;
import android.util.AttributeSet;

import com.alsator.p537.valueObjects.ContainerBase;
import com.alsator.p537.view.templates.ContainerBaseTemplate;

import java.lang.reflect.Constructor;

public class ContainerTemplateSelector {
    public static ContainerBaseTemplate selectTemplateForContainer(ContainerBase container, Context context, AttributeSet attrs) {
        ContainerBaseTemplate template = null;

        // The template is looked up by name in the templates package, so a ContainerAnalysis
        // container resolves to com.alsator.p537.view.templates.ContainerAnalysisTemplate.
        String templateClass = ContainerBaseTemplate.class.getName().replace("ContainerBaseTemplate", "") +container.getClass().getSimpleName() +"Template";
        try {
            Class<?> cls = Class.forName(templateClass);
            // The template needs a public constructor taking exactly these three types, because
            // getConstructor sees only public constructors. Any other signature throws and goes to
            // the fallback.
            Constructor<?> constructor = cls.getConstructor(ContainerBase.class, Context.class, AttributeSet.class);
            template = (ContainerBaseTemplate) constructor.newInstance(container, context, attrs);
        } catch (Exception e) {
            e.printStackTrace();

            // Any failure ends here, whether the class is missing, the constructor is wrong, or
            // the cast or constructor throws.
            template = new ContainerBaseTemplate(container, context, attrs);
        }
        return template;
    }
}
