package report;

/**
 * A rectangle on a PDF page, in points: its left edge, top edge, width and height. A height of 0
 * means the height is not known yet (text is measured into it).
 */
class Box {

    final int x;
    final int y;
    final int width;
    final int height;

    Box(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}
