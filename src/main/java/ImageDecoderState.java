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

    FrameHeader[] frameHeaders = new FrameHeader[4];

    FrameBuffer[] frameBitmaps = new FrameBuffer[4];
    FrameBuffer[] prevBitmaps = new FrameBuffer[4];

    int disposalMethod;
    ImageFrame[] frames;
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

    ImageFrame[] scaledFrames = new ImageFrame[4];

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

    DecodeListener listener;
    FrameDecoder decoder;
    ColorModel colorModel;
    ImageSource imageSource;
    FrameCache frameCache;
    FrameRenderer renderer;
    BlockDecoder timer;
    ImageEncoder encoder;
    DecodeTables tables;
    IntArrays config;
}
