// Stand-in for MaterialShowcaseView's RectangleShape (UI library not served by any
// registry here): a rectangle highlight size.
package uk.co.deanwild.materialshowcaseview.shape;

public class RectangleShape implements Shape {
    private final int width;
    private final int height;

    public RectangleShape(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        return "RectangleShape{" + width + "x" + height + "}";
    }
}
