/*
 * Empty package-private class with only a no-argument constructor.
 */
package jp.co.welrirel.ui.effect;

class Placeholder
{

    Placeholder()
    {
    }
}
