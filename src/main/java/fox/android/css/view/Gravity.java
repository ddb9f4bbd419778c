/*
 * Maps a side name to one of four int codes, 0 to 3, ignoring case. A null or unrecognized value
 * falls back to south, so "NORTH" gives 0 and "up" gives 2.
 */
package fox.android.css.view;

class Gravity {

    final static int north = 0;
    final static int east = 1;
    final static int south = 2;
    final static int west = 3;

    static int gravity(String value) {
        int gravity = Gravity.south;
        if ("north".equalsIgnoreCase(value)) {
            gravity = Gravity.north;
        }
        else if ("east".equalsIgnoreCase(value)) {
            gravity = Gravity.east;
        }
        else if ("south".equalsIgnoreCase(value)) {
            gravity = Gravity.south;
        }
        else if ("west".equalsIgnoreCase(value)) {
            gravity = Gravity.west;
        }
        return gravity;
    }

    /**
     * The private constructor keeps the class static-only.
     */
    private Gravity() {
    }
}
