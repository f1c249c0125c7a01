/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.ellera.clearview.gestures;

class EmptyHolder
{
}
