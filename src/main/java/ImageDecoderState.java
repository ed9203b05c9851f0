/*
 * Groups in one mutable object the state that decoding code reads and writes as it works. Its
 * fields are named for frame geometry, palette, transparency and timing, code and bit counters,
 * scan components and table holders. It has no methods, and its fields are package-visible so
 * other classes in the package can set them directly.
 */
import java.io.InputStream;

final class ImageDecoderState {
    int codeSize;
    boolean hasLocalTable;
    int clearCode;
    InputStream input;
    byte[] buffer;
    int endCode;
    int firstCode;
    boolean hasGlobalTable;
    int oldCode;
    int frameWidth;
    int frameHeight;
    int frameTop;
    int frameLeft;
    boolean readyFlag;
    boolean paletteDirty;
    int tableSize;
    boolean extendedFlag;
    boolean interlaced;
    boolean transparentFlag;
    boolean disposalFlag;
    boolean userInputFlag;
    boolean loopFlag;
    int transparentIndex;
    int delayTime;
    int pass;
    int[] colorTable;
    int scanComponentCount;
    int offsetX;
    int pixelIndex;
    int blockCount;
    int blockSize;
    int[][] coefficientBits;

    int disposalMethod;
    ScanComponent[] components;
    boolean sortedFlag;
    boolean decodeDone;

    /**
     * These three scratch arrays start at 16 bytes each and are allocated with the object.
     */
    byte[] scratchBuffer = new byte[16];
    byte[] rowBuffer = new byte[16];
    byte[] colorBuffer = new byte[16];
    int offsetY;
    boolean endOfData;

    byte lastByte;
    boolean firstFrameFlag;
    byte extByte;
    boolean lastFrameFlag;

    int loopCount;
    int scaleX;
    int scaleY;
    int outWidth;
    byte[] alphaBuffer;
    int blocksInMcu;
    int spectralStart;

    /**
     * scanComponents always starts with four empty slots, while components starts null.
     */
    ScanComponent[] scanComponents = new ScanComponent[4];

    int spectralEnd;
    int approxHigh;
    int[] blockComponents = new int[10];
    int approxLow;
    int pendingMarker;
    int bitPosition;
    int bitCount;
    int currentFrame;
    /**
     * lastCodeHolder is a one-element array, so code that receives it can write back a value the
     * holder of this state sees.
     */
    int[] codeStack = new int[64];
    int[] lastCodeHolder = new int[1];

    FrameRenderer renderer;
    BlockDecoder scanDecoder;
    DecodeTables huffmanTables;
    IntArrays quantTables;
}
