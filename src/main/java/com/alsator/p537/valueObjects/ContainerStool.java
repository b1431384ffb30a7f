/*
 * Records stool counts as four ints in the inherited property bag: total, unformed, bloody and
 * night.
 */
package com.alsator.p537.valueObjects;

@SuppressWarnings("unused")
public class ContainerStool extends ContainerDocumentationBase {

    public static final String TotalProperty = "total";
    public static final String UnformedProperty = "unformed";
    public static final String BloodyProperty = "bloody";
    public static final String NightProperty = "night";

    /**
     * Each count is stored on its own. Nothing here checks that unformed, bloody or night stay
     * within total, or that any count is non-negative.
     */
    public int getTotal() {
        return getPropertyInt(TotalProperty);
    }

    public void setTotal(int value) {
        setPropertyInt(TotalProperty, value);
    }

    public int getUnformed() {
        return getPropertyInt(UnformedProperty);
    }

    public void setUnformed(int value) {
        setPropertyInt(UnformedProperty, value);
    }

    public int getBloody() {
        return getPropertyInt(BloodyProperty);
    }

    public void setBloody(int value) {
        setPropertyInt(BloodyProperty, value);
    }

    public int getNight() {
        return getPropertyInt(NightProperty);
    }

    public void setNight(int value) {
        setPropertyInt(NightProperty, value);
    }

}
