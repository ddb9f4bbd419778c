package fox.android.css.view;

/**
 * Filled from the domain tag; GroupGraphView divides view sizes by w and h.
 */
class Domain
{
    /*
     * pixel dimension of group coordinate space
     */

    int w;
    int h;
}
