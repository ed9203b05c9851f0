/**
 * Base of a scan decoder: it is reset at the start of each scan, then called once per MCU (or per
 * block in a scan of one component). stalled is set when a marker cut the scan's data short; the
 * blocks that follow then read no bits.
 */
abstract class BlockDecoder {
   DecodeCursor cursor = new DecodeCursor();
   IntTuple scratch = new IntTuple();
   boolean stalled;

   /**
    * Runs before the first decodeBlock of each scan, so per-scan state starts fresh.
    */
   abstract void reset(ImageDecoderState imageCtx);

   abstract boolean decodeBlock(ImageDecoderState imageCtx, short[][] blocks);
}
