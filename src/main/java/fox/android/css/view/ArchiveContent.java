/*
 * Adds an adjust flag to RenderProperties; GroupGraphView sets it from XML and checks it in
 * onDraw.
 */
package fox.android.css.view;

class ArchiveContent extends RenderProperties
{

    boolean adjust;

}
