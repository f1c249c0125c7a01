/*
 * An immutable holder for one row of the toggle picker: an icon value, a name and a description.
 * All three are set once in the constructor and read back through the getters.
 */
package com.ellera.clearview.gestures;

/**
 * One row of the toggle picker: its icon, name and description.
 */
class ToggleItem
{
    private final int icon;
    private final String name;
    private final String description;

    ToggleItem(int icon, String name, String description)
    {
        this.icon = icon;
        this.name = name;
        this.description = description;
    }

    int getIcon()
    {
        return icon;
    }

    String getName()
    {
        return name;
    }

    String getDescription()
    {
        return description;
    }
}
