/**
 * Decodes the Huffman-coded data of one progressive JPEG scan, one unit per decodeBlock call:
 * either an MCU of DC values or one block of an AC band. reset must run at the start of each scan.
 * It marks the scan's coefficient range in coefficientBits, builds the scan's Huffman tables and
 * clears the bit accumulator, the predictors and the EOB run. decodeBlock then takes one of four
 * paths, chosen by whether the scan is DC or AC and whether approxHigh is 0 (first pass) or not
 * (refinement). Bits carry over between calls in bitState, the input position in imageCtx, and the
 * DC predictors and EOB run in dcPredictors. When restartCounter reaches zero, resyncInput expects
 * a restart marker and clears this state.
 */
final class ScanDecoder extends BlockDecoder {
   
   
   /**
    * Bit accumulator carried from call to call: count is how many low bits of bits are still
    * unread, and the next bit to read sits at position count - 1.
    */
   private BitBuffer bitState;
   /**
    * slots hold the running DC value of each scan component by its position in the scan, four at
    * most; tag holds the remaining EOB run during AC scans.
    */
   private IntTuple dcPredictors;
   /**
    * Units left before a restart marker is due. It is reloaded from imageCtx.blockCount by reset
    * and resyncInput and decremented on every true return of decodeBlock.
    */
   private int restartCounter;
   
   /**
    * Built Huffman tables indexed by table number; the DC first pass finds each block's table here
    * through its component's dcTable.
    */
   private DecoderTables[] decodingTables;
   /**
    * The table built for the last component handled by reset's AC branch; both AC paths decode
    * with this single table.
    */
   private DecoderTables acTable;
   
   /**
    * Natural-order indexes of coefficients made non-zero in the current AC refinement call, kept
    * so they can be zeroed if the call fails partway; 64 allows one entry per coefficient of a
    * block.
    */
   private int[] coeffIndexes;
   
   
   ScanDecoder()
   {
      bitState = new BitBuffer();
      dcPredictors = new IntTuple();
      decodingTables = new DecoderTables[4];
      coeffIndexes = new int[64];
   }
   
   
   //-----------------------------------------------------------------------
   
   final void reset(ImageDecoderState imageCtx)
   {
      // Must run once at the start of every scan, before its first decodeBlock call. A spectral
      // start of 0 marks a DC scan; any other value marks an AC scan.
      boolean dcScan = (imageCtx.spectralStart == 0);

      // Record the successive approximation bit position for the coefficients of this scan.
      for (int component = 0; component < imageCtx.scanComponentCount; component++) {
         ScanComponent imageComp = imageCtx.scanComponents[component];
         int index = imageComp.index;
         // coefficientBits is indexed by the component's image index, not by its position in this
         // scan, so successive scans of one component write into the same row.
         int[] coefBits = imageCtx.coefficientBits[index];

         // Every coefficient in the range spectralStart..spectralEnd is marked with this scan's shift
         // value.
         for (int i = imageCtx.spectralStart; i <= imageCtx.spectralEnd; i++)
            coefBits[i] = imageCtx.approxLow;
      }

      // Generate the Huffman decoding tables needed by this scan.
      for (int component = 0; component < imageCtx.scanComponentCount; component++) {
         ScanComponent imageComp = imageCtx.scanComponents[component];

         // Refinement DC scans read raw bits and use no table, so a table is built only for the
         // first DC pass, where approxHigh is 0.
         if (dcScan == true) {
            if (imageCtx.approxHigh == 0) {
               int dcTblIdx = imageComp.dcTable;
               DecoderTables tables = new DecoderTables();
               decodingTables[dcTblIdx] = tables;
               HuffmanUtil.buildTables(imageCtx, true, dcTblIdx, tables);
            }
         } else {
            // Every AC scan builds its table here whatever approxHigh is, and acTable is left
            // holding the table of the last component in the loop.
            int acTblIdx = imageComp.acTable;
            DecoderTables acTableTmp = new DecoderTables();
            decodingTables[acTblIdx] = acTableTmp;
            HuffmanUtil.buildTables(imageCtx, false, acTblIdx, acTableTmp);
            this.acTable = acTableTmp;
         }

         // Predictors are cleared by scan position, which matches how decodeBlock indexes them
         // through blockComponents.
         dcPredictors.slots[component] = 0;
      }
      
      
      // Init bit stream decoding
      bitState.bits = 0;
      // With nothing buffered, the first decodeBlock call refills from the input position stored
      // in imageCtx.
      bitState.count = 0;
      stalled = false;

      dcPredictors.tag = 0; // EOB run
      // Restart counting starts fresh for each scan.
      restartCounter = imageCtx.blockCount;      
   }
   

   //-----------------------------------------------------------------------

   final boolean decodeBlock(ImageDecoderState imageCtx, short[][] scratchBuffer)
   {
      // Returns false, without decrementing restartCounter, when fillBits fails, decodeHuffman
      // returns a negative value or the restart marker check fails. bitState, the imageCtx
      // position fields and dcPredictors are written back only at the end of a path that succeeds.
      boolean dcScan = (imageCtx.spectralStart == 0);

      if (imageCtx.approxHigh == 0) // Progressive mode: first scan of the coefficients
      {
         if (dcScan == true) {
            int al = imageCtx.approxLow;

            DecodeCursor decodeCursor = cursor;
            IntTuple dcPredCache = null;
            
            // A blockCount of 0 turns restart handling off: restartCounter is then never checked,
            // only decremented.
            if (imageCtx.blockCount != 0)
            {
               // Check if restart is expected
               if ((restartCounter == 0) && (resyncInput(imageCtx) == false))
               return false;
            }

            // While stalled is set no bits are read, but the unit still counts toward
            // restartCounter below.
            if (stalled == false) {
               // Fetch state
               decodeCursor.state = imageCtx;
               decodeCursor.buffer = imageCtx.buffer;
               decodeCursor.bitPosition = imageCtx.bitPosition;
               decodeCursor.bitCount = imageCtx.bitCount;
               // The accumulator lives in locals during the loop and goes back into bitState only
               // after every block of the MCU has succeeded.
               int buffer = bitState.bits;
               int ac = bitState.count;

               // Work on a copy of the DC predictors
               dcPredCache = scratch;
               // Because the copy is written back only at the end, an early false return leaves
               // dcPredictors untouched.
               dcPredCache.tag = dcPredictors.tag;
               dcPredCache.slots[0] = dcPredictors.slots[0];
               dcPredCache.slots[1] = dcPredictors.slots[1];
               dcPredCache.slots[2] = dcPredictors.slots[2];
               dcPredCache.slots[3] = dcPredictors.slots[3];

               // Each entry of scratchBuffer is one block of the MCU, and blockComponents gives its
               // component.
               for (int mcu = 0; mcu < imageCtx.blocksInMcu; mcu++) {
                  short[] block = scratchBuffer[mcu];
                  int compMCU = imageCtx.blockComponents[mcu];
                  ScanComponent imageComp = imageCtx.scanComponents[compMCU];
                  DecoderTables tables = decodingTables[imageComp.dcTable];
                  boolean shortDC = false;
                  int coeff = 0;

                  // The fast table lookup below needs at least 8 buffered bits.
                  if (ac < 8) {
                     // Refill the bit accumulator
                     if (HuffmanUtil.fillBits(decodeCursor, buffer, ac, 0) == false)
                     {
                        return false;
                     }

                     buffer = decodeCursor.nextBuffer;
                     ac = decodeCursor.nextBitCount;

                     if (ac < 8) {
                        // Too few bits for the lookup table: decode bit by bit
                        shortDC = true;
                        coeff = HuffmanUtil.decodeHuffman(decodeCursor, buffer, ac, tables, 1);
                        
                        // A negative result from decodeHuffman means failure and aborts the whole
                        // MCU.
                        if (coeff < 0) {
                           return false;
                        }
                        
                        buffer = decodeCursor.nextBuffer;
                        ac = decodeCursor.nextBitCount;
                     }
                  }

                  if (shortDC == false) {
                     // Look up the next 8 bits in the fast decoding table
                     int byt = (buffer >> (ac - 8)) & 0xff;
                     // A non-zero entry is the length of a code that fits within these 8 bits; 0
                     // means the code is longer, so decodeHuffman finishes it from the
                     // accumulator.
                     int codeLength = tables.values[byt];

                     if (codeLength != 0) {
                        // Consume the Huffman code word
                        ac -= codeLength;
                        // Read the ssss value
                        coeff = tables.symbols[byt] & 255;
                     } else {
                        coeff = HuffmanUtil.decodeHuffman(decodeCursor, buffer, ac, tables, 9);
                        
                        if (coeff < 0) {
                           return false;
                        }
                        
                        buffer = decodeCursor.nextBuffer;
                        ac = decodeCursor.nextBitCount;
                     }
                  }

                  // A size of 0 means a difference of 0, so no extra bits are read.
                  if (coeff != 0) {
                     if (ac < coeff) {
                        // Refill the bit accumulator
                        if (HuffmanUtil.fillBits(decodeCursor, buffer, ac, coeff) == false) {
                           return false;
                        }

                        buffer = decodeCursor.nextBuffer;
                        ac = decodeCursor.nextBitCount;
                     }

                     // Read the diff coefficient
                     ac -= coeff;
                     // Example: with 10 bits buffered and a size of 3, ac drops to 7 and diff is
                     // the three bits at positions 9 down to 7.
                     int diff = (buffer >> ac) & ((1 << coeff) - 1);

                     // Convert diff to signed format
                     coeff = (diff < HuffmanUtil.extendLimits[coeff]) ? diff + HuffmanUtil.extendOffsets[coeff] : diff;
                  }

                  // Add the DC coefficient difference to the predictor
                  coeff += dcPredCache.slots[compMCU];
                  // The sum becomes the base for the next block of the same component, until a
                  // reset or restart clears it.
                  dcPredCache.slots[compMCU] = coeff;
                  // The value is stored pre-shifted by approxLow. For example, 5 with a shift of 2
                  // becomes 20, which leaves the low bits for refinement scans.
                  block[0] = (short) (coeff << al);
               }

               // The input position goes back into imageCtx only after the whole MCU has decoded.
               imageCtx.buffer = decodeCursor.buffer;
               imageCtx.bitPosition = decodeCursor.bitPosition;
               imageCtx.bitCount = decodeCursor.bitCount;

               bitState.bits = buffer;
               bitState.count = ac;

               // Store the DC predictors
               dcPredictors.tag = dcPredCache.tag;
               dcPredictors.slots[0] = dcPredCache.slots[0];
               dcPredictors.slots[1] = dcPredCache.slots[1];
               dcPredictors.slots[2] = dcPredCache.slots[2];
               dcPredictors.slots[3] = dcPredCache.slots[3];
            }

            restartCounter--;
            return true;
         } else {
            // AC first pass: decodes the band spectralStart..spectralEnd of a single block, or
            // skips the block while an EOB run is pending.
            int kmax = imageCtx.spectralEnd;
            int al = imageCtx.approxLow;
            int symbol = 0;

            DecodeCursor decodeCursor = cursor;
            
            if (imageCtx.blockCount != 0) {
               // Check if restart is expected
               if ((restartCounter == 0) && (resyncInput(imageCtx) == false)) {
                  return false;
               }
            }

            if (stalled == false) {
               int eobRun;

               // A tag above 0 means this block lies in a pending EOB run, so no bits are read; a
               // block is decoded only when tag is 0 or below.
               if ((eobRun = dcPredictors.tag) <= 0) {
                  // Fetch state
                  decodeCursor.state = imageCtx;
                  decodeCursor.buffer = imageCtx.buffer;
                  decodeCursor.bitPosition = imageCtx.bitPosition;
                  decodeCursor.bitCount = imageCtx.bitCount;
                  int buffer = bitState.bits;
                  int ac = bitState.count;
                  // AC scans decode one block per call, always into scratchBuffer[0].
                  short[] block = scratchBuffer[0];
                  DecoderTables spectrums = acTable;

                  for (int k = imageCtx.spectralStart; k <= kmax; k++) {
                     boolean shortAC = false;

                     if (ac < 8) {
                        // Refill the bit accumulator
                        if (HuffmanUtil.fillBits(decodeCursor, buffer, ac, 0) == false) {
                           return false;
                        }

                        buffer = decodeCursor.nextBuffer;
                        ac = decodeCursor.nextBitCount;

                        if (ac < 8) {
                           // Too few bits for the lookup table: decode bit by bit
                           shortAC = true;
                           symbol = HuffmanUtil.decodeHuffman(decodeCursor, buffer, ac, spectrums, 1);

                           if (symbol < 0) {
                              return false;
                           }

                           buffer = decodeCursor.nextBuffer;
                           ac = decodeCursor.nextBitCount;
                        }
                     }

                     if (shortAC == false) {
                        // Look up the next 8 bits in the fast decoding table
                        int bits = (buffer >> (ac - 8)) & 0xff;
                        int codeLength = spectrums.values[bits];

                        if (codeLength != 0) {
                           // Consume the Huffman code word
                           ac -= codeLength;
                           symbol = spectrums.symbols[bits] & 255;
                        } else {
                           symbol = HuffmanUtil.decodeHuffman(decodeCursor, buffer, ac, spectrums, 9);

                           if (symbol < 0) {
                              return false;
                           }

                           buffer = decodeCursor.nextBuffer;
                           ac = decodeCursor.nextBitCount;
                        }
                     }

                     // The high nibble is the zero run and the low nibble the bit size of the
                     // value. Example: 0x23 skips two zero coefficients and then reads a 3-bit
                     // value.
                     int run = symbol >> 4;

                     if ((symbol &= 0xF) != 0) {
                        // Skip the zero run, then read the coefficient
                        k += run;

                        if (ac < symbol) {
                           if (HuffmanUtil.fillBits(decodeCursor, buffer, ac, symbol) == false) {
                              return false;
                           }

                           buffer = decodeCursor.nextBuffer;
                           ac = decodeCursor.nextBitCount;
                        }

                        ac -= symbol;
                        int bits = (buffer >> ac) & ((1 << symbol) - 1);
                        symbol = (bits < HuffmanUtil.extendLimits[symbol]) ? bits + HuffmanUtil.extendOffsets[symbol] : bits;
                        // zigzag maps the band position k to the block's natural-order index, and
                        // the value is pre-shifted by approxLow as in the DC path.
                        block[HuffmanUtil.zigzag[k]] = (short) (symbol << al);
                     } else {
                        // A size of 0 with run 15 is ZRL, which adds 15 to k, and the loop's own
                        // k++ makes that 16 zeros; any other run ends the block and starts an EOB
                        // run.
                        if (run != 15) {
                           // Start a new EOB run
                           eobRun = 1 << run;

                           if (run != 0) {
                              if (ac < run) {
                                 if (HuffmanUtil.fillBits(decodeCursor, buffer, ac, run) == false) {
                                    return false;
                                 }

                                 buffer = decodeCursor.nextBuffer;
                                 ac = decodeCursor.nextBitCount;
                              }

                              ac -= run;
                              // Example: run 2 followed by the bits 01 gives 4 + 1 = 5 blocks in
                              // the run, this block included.
                              eobRun += (buffer >> ac) & ((1 << run) - 1);
                           }

                           // The current block is the first block of the run, so tag keeps only
                           // the blocks still to skip, 4 in the example above.
                           eobRun--;
                           // Leaving early writes nothing to the band's remaining coefficients.
                           break;
                        }

                        // ZRL: sixteen zero coefficients
                        k += 15;
                     }
                  }

                  // Store trailing state
                  imageCtx.buffer = decodeCursor.buffer;
                  imageCtx.bitPosition = decodeCursor.bitPosition;
                  imageCtx.bitCount = decodeCursor.bitCount;

                  bitState.bits = buffer;
                  bitState.count = ac;
               } else {
                  // Block lies within an EOB run
                  eobRun--;
               }

               // Written after both decoding and skipping, so the next call sees the updated run.
               dcPredictors.tag = eobRun;
            }

            restartCounter--;
            return true;
         }
      }

      // Subsequent block scans
      if (dcScan == true) {
         // Add one bit of precision
         int al = 1 << imageCtx.approxLow;
         // DC refinement reads one raw bit per block of the MCU with no Huffman decoding, and this
         // path has no stalled check and no predictors.
         DecodeCursor decodeCursor = cursor;

         if (imageCtx.blockCount != 0) {
            // Check if restart is expected
            if ((restartCounter == 0) && (resyncInput(imageCtx) == false)) {
               return false;
            }
         }

         // Fetch state
         decodeCursor.state = imageCtx;
         decodeCursor.buffer = imageCtx.buffer;
         decodeCursor.bitPosition = imageCtx.bitPosition;
         decodeCursor.bitCount = imageCtx.bitCount;
         int buffer = bitState.bits;
         int ac = bitState.count;
            
         for (int mcu = 0; mcu < imageCtx.blocksInMcu; mcu++) {
            short[] block = scratchBuffer[mcu];

            if (ac < 1) {
               // Refill the bit accumulator
               if (HuffmanUtil.fillBits(decodeCursor, buffer, ac, 1) == false) {
                  return false;
               }

               buffer = decodeCursor.nextBuffer;
               ac = decodeCursor.nextBitCount;
            }

            // Append the DC bit
            ac--;

            // Here al is a bit value, not a shift count: with approxLow 2 a 1 bit ORs 4 into
            // block[0], and a 0 bit leaves the value as it is.
            if (((buffer >> ac) & 1) != 0) {
               block[0] |= al;
            }
         }

         // Store trailing state
         imageCtx.buffer = decodeCursor.buffer;
         imageCtx.bitPosition = decodeCursor.bitPosition;
         imageCtx.bitCount = decodeCursor.bitCount;

         bitState.bits = buffer;
         bitState.count = ac;

         restartCounter--;
         return true;
      } else {
         // AC refinement adds one bit of precision to one block's band. It places coefficients
         // that become non-zero and corrects those that already are non-zero.
         int kmax = imageCtx.spectralEnd;
         int al = imageCtx.approxLow;
         // p1 and m1 are the magnitude of one refinement step. With approxLow 1 they are +2 and -2.
         int p1 = 1 << al;
         int m1 = -1 << al;
         int symbol = 0;

         DecodeCursor decodeCursor = cursor;
         // coeffIdx records where new coefficients went so a failed call can clear them. Otherwise
         // a retry would treat them as existing coefficients and read correction bits for them.
         int[] coeffIdx = coeffIndexes;
         
         if (imageCtx.blockCount != 0) {
            // Check if restart is expected
            if ((restartCounter == 0) && (resyncInput(imageCtx) == false)) {
               return false;
            }
         }

         if (stalled == false) {
            // Fetch state
            decodeCursor.state = imageCtx;
            decodeCursor.buffer = imageCtx.buffer;
            decodeCursor.bitPosition = imageCtx.bitPosition;
            decodeCursor.bitCount = imageCtx.bitCount;
            int buffer = bitState.bits;
            int ac = bitState.count;
            // A pending EOB run skips symbol decoding and goes straight to the correction-bit loop
            // below.
            int eobRun = dcPredictors.tag;
            short[] block = scratchBuffer[0];
            
            DecoderTables spectrums = acTable; // Huffman table
            
            // Number of coefficients made non-zero in this call
            int numNewCoefs = 0;
            // The symbol loop and the correction loop share k, so when a new EOB run starts,
            // correction continues from that position.
            int k = imageCtx.spectralStart;

            if (eobRun == 0) {
               for (; k <= kmax; k++) {
                  boolean shortAC = false;

                  if (ac < 8) {
                     // Refill the bit accumulator
                     if (HuffmanUtil.fillBits(decodeCursor, buffer, ac, 0) == false) {
                        // Undo the coefficients made non-zero in this call
                        while ((numNewCoefs > 0) && (HuffmanUtil.inputExhausted == false)) {
                           // The undo stops as soon as HuffmanUtil.inputExhausted is set, and any
                           // remaining new coefficients are left in place.
                           numNewCoefs--;
                           block[coeffIdx[numNewCoefs]] = 0;
                        }
                        return false;
                     }

                     buffer = decodeCursor.nextBuffer;
                     ac = decodeCursor.nextBitCount;

                     if (ac < 8) {
                        // Too few bits for the lookup table: decode bit by bit
                        shortAC = true;
                        symbol = HuffmanUtil.decodeHuffman(decodeCursor, buffer, ac, spectrums, 1);
                        
                        if (symbol < 0) {
                           while ((numNewCoefs > 0) && (HuffmanUtil.inputExhausted == false)) {
                              numNewCoefs--;
                              block[coeffIdx[numNewCoefs]] = 0;
                           }
                           return false;
                        }

                        buffer = decodeCursor.nextBuffer;
                        ac = decodeCursor.nextBitCount;
                     }
                  }

                  if (shortAC == false) {
                     // Look up the next 8 bits in the fast decoding table
                     int bits = (buffer >> (ac - 8)) & 0xFF;
                     // Same fast lookup as the first pass: an entry of 0 means the code is longer
                     // than 8 bits.
                     int codeLength = spectrums.values[bits];

                     if (codeLength != 0) {
                        // Consume the Huffman code word
                        ac -= codeLength;
                        symbol = spectrums.symbols[bits] & 255;
                     } else {
                        symbol = HuffmanUtil.decodeHuffman(decodeCursor, buffer, ac, spectrums, 9);
                        
                        if (symbol < 0) {
                           while ((numNewCoefs > 0) && (HuffmanUtil.inputExhausted == false)) {
                              numNewCoefs--;
                              block[coeffIdx[numNewCoefs]] = 0;
                           }
                           return false;
                        }

                        buffer = decodeCursor.nextBuffer;
                        ac = decodeCursor.nextBitCount;
                     }
                  }

                  // In this path a non-zero size always means one new coefficient of one
                  // refinement step, so only its sign bit is read.
                  int run = symbol >> 4;

                  if ((symbol &= 0xF) != 0) {
                     // A new non-zero coefficient: read its sign
                     if (ac < 1) {
                        if (HuffmanUtil.fillBits(decodeCursor, buffer, ac, 1) == false) {
                           while ((numNewCoefs > 0) && (HuffmanUtil.inputExhausted == false)) {
                              numNewCoefs--;
                              block[coeffIdx[numNewCoefs]] = 0;
                           }
                           return false;
                        }

                        buffer = decodeCursor.nextBuffer;
                        ac = decodeCursor.nextBitCount;
                     }

                     ac--;
                     // A 1 bit gives p1 and a 0 bit gives m1; symbol now holds the value to place,
                     // not the size.
                     symbol = (((buffer >> ac) & 1) != 0) ? p1 : m1;
                  } else if (run != 15) {
                     // Start processing new EOB run which has at least 'run' blocks
                     eobRun = 1 << run;

                     // Example: run 3 followed by the bits 010 gives 8 + 2 = 10 blocks, this block
                     // included. Unlike the first pass, the decrement for this block happens after
                     // its correction bits are read.
                     if (run != 0) {
                        if (ac < run) {
                           if (HuffmanUtil.fillBits(decodeCursor, buffer, ac, run) == false) {
                              while ((numNewCoefs > 0) && (HuffmanUtil.inputExhausted == false)) {
                                 numNewCoefs--;
                                 block[coeffIdx[numNewCoefs]] = 0;
                              }
                              return false;
                           }

                           buffer = decodeCursor.nextBuffer;
                           ac = decodeCursor.nextBitCount;
                        }

                        ac -= run;
                        eobRun += (buffer >> ac) & ((1 << run) - 1);
                     }

                     // eobRun is at least 1 here, so the correction loop below finishes this
                     // block's band.
                     break;
                  }

                  // Refine the non-zero coefficients passed while skipping the zero run
                  do {
                     // Walks forward from k. Each non-zero coefficient takes one correction bit
                     // and each zero counts run down by one; the walk stops on the zero one past
                     // the run, e.g. run 2 passes two zeros and stops on the third. For ZRL it
                     // stops on the 16th zero, which the outer k++ then passes.
                     int index = HuffmanUtil.zigzag[k];

                     if (block[index] != 0) {
                        if (ac < 1) {
                           if (HuffmanUtil.fillBits(decodeCursor, buffer, ac, 1) == false) {
                              while ((numNewCoefs > 0) && (HuffmanUtil.inputExhausted == false)) {
                                 numNewCoefs--;
                                 block[coeffIdx[numNewCoefs]] = 0;
                              }
                              return false;
                           }

                           buffer = decodeCursor.nextBuffer;
                           ac = decodeCursor.nextBitCount;
                        }

                        ac--;

                        // Don't modify coefficients more than once
                        if ((((buffer >> ac) & 1) != 0) && ((block[index] & p1) == 0)) {
                           // The step moves away from zero: with approxLow 1, 4 becomes 6 and -4
                           // becomes -6, while 6 or -6, whose bit 2 is already set, stays
                           // unchanged.
                           if (block[index] >= 0) {
                              block[index] += p1;
                           } else {
                              block[index] += m1;
                           }
                        }
                     } else if (--run < 0) {
                        break;
                     }
                  } while ((++k <= kmax) && (HuffmanUtil.inputExhausted == false));

                  // After ZRL, symbol is 0 and nothing is placed; otherwise the new coefficient
                  // goes into the zero slot where the walk stopped.
                  if (symbol != 0) {
                     int index = HuffmanUtil.zigzag[k];
                     block[index] = (short) symbol;
                     coeffIdx[numNewCoefs++] = index;
                  }
               }
            }

            // Handles both a run carried in from an earlier block and a run started in this block.
            if (eobRun > 0) {
               // Inside an EOB run only correction bits for non-zero coefficients follow
               for (; k <= kmax; k++) {
                  int index = HuffmanUtil.zigzag[k];

                  if (block[index] != 0) {
                     if (ac < 1) {
                        if (HuffmanUtil.fillBits(decodeCursor, buffer, ac, 1) == false) {
                           while ((numNewCoefs > 0) && (HuffmanUtil.inputExhausted == false)) {
                              numNewCoefs--;
                              block[coeffIdx[numNewCoefs]] = 0;
                           }
                           return false;
                        }

                        buffer = decodeCursor.nextBuffer;
                        ac = decodeCursor.nextBitCount;
                     }

                     ac--;

                     // Don't modify coefficients more than once
                     if ((((buffer >> ac) & 1) != 0) && ((block[index] & p1) == 0)) {
                        if (block[index] >= 0) {
                           block[index] += p1;
                        } else {
                           block[index] += m1;
                        }
                     }
                  }
               }

               // This block uses up one unit of the run.
               eobRun--;
            }

            // Store trailing state
            imageCtx.buffer = decodeCursor.buffer;
            imageCtx.bitPosition = decodeCursor.bitPosition;
            imageCtx.bitCount = decodeCursor.bitCount;
            bitState.bits = buffer;
            bitState.count = ac;
            // Saving 0 here makes the next call decode symbols again.
            dcPredictors.tag = eobRun;
         }

         restartCounter--;
         return true;
      }
   }

   
   //-----------------------------------------------------------------------

   private boolean resyncInput(ImageDecoderState imageCtx)
   {
      // discard remaining bits
      imageCtx.renderer.endOfData += (bitState.count / 8);
      // Runs only when restartCounter has reached 0 with restarts enabled. Whole bytes still in
      // the accumulator are added to endOfData, e.g. 19 buffered bits add 2, and then the buffered
      // bits are dropped.
      bitState.count = 0;

      // Without a confirmed restart marker, decodeBlock returns false with the predictors, EOB run
      // and counter unchanged, so the check runs again on the next call.
      if (HuffmanUtil.checkRestartMarker(imageCtx) == false) {
         return false;
      }

      // Reset the DC predictors and the EOB run.
      for (int c = 0; c < imageCtx.scanComponentCount; c++) {
         // Cleared by scan position, as reset does.
         dcPredictors.slots[c] = 0;
      }

      dcPredictors.tag = 0;
      restartCounter = imageCtx.blockCount;

      // stalled is cleared here only when pendingMarker is 0. Otherwise it stays as it is.
      if (imageCtx.pendingMarker == 0) {
         stalled = false;
      }

      return true;
   }
}
