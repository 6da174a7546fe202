// Stand-in for MaterialShowcaseView's Shape (UI library not served by any registry here):
// a marker for the highlight shape of a showcase item.
package uk.co.deanwild.materialshowcaseview.shape;

public interface Shape {
}
