/*
 * Adds no members; all behaviour comes from Console.
 */
package fox.android.css;

public class CSSActivity extends Console {
}
