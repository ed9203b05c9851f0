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
    int rowStep;
    int offsetX;
    int pixelIndex;
    int blockCount;
    int blockSize;
    int[][] colorPalette;

    int disposalMethod;
    ScanComponent[] frames;
    boolean sortedFlag;
    boolean decodeDone;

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
    int outHeight;
    int hashPrefix;

    ScanComponent[] scaledFrames = new ScanComponent[4];

    int hashSuffix;
    int hashCount;
    int[] hashTable = new int[10];
    int stackTop;
    int maxCode;
    int bitPosition;
    int bitCount;
    int currentFrame;
    int[] codeStack = new int[64];
    int[] lastCodeHolder = new int[1];

    FrameRenderer renderer;
    BlockDecoder timer;
    DecodeTables tables;
    IntArrays config;
}
