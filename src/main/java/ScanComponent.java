/**
 * One colour component of the frame: its position in the frame (index), its id, sampling factors
 * h and v, its quantisation table, the Huffman tables the current scan gives it, its size in
 * pixels, and its coefficient blocks (stride blocks a row, padded to whole MCUs).
 */
final class ScanComponent {
   int index;
   int id;
   int h;
   int v;
   int quant;
   int dcTable;
   int acTable;
   int width;
   int height;
   int stride;
   /**
    * stride blocks make one row, so the block at column c, row r is blocks[r * stride + c].
    */
   short[][] blocks;
}
