/**
 * Plain holder of decoding-table state: parallel arrays sized for ten tables, plus a table count,
 * a current index and an alpha flag, with no methods.
 */
final class DecodeTables {

    byte[][][] tableData;
    int[] tableOffsets;
    int[] tableLengths;
    int tableCount;
    int tableIndex;
    int[] tableSizes;
    byte[] alphaValues;
    byte[] colorValues;
    boolean hasAlpha;

    DecodeTables() {
        tableData = new byte[10][][];
        tableOffsets = new int[10];
        tableLengths = new int[10];
        tableSizes = new int[10];
        alphaValues = new byte[10];
        colorValues = new byte[10];
    }
}
