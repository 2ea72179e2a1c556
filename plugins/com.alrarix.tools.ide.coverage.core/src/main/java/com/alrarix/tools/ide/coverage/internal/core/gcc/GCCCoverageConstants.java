package com.alrarix.tools.ide.coverage.internal.core.gcc;

public class GCCCoverageConstants {
   public final static String COMPILER_ID_2_95 = "2.95";
   public final static String COMPILER_ID_3_3 = "3.3";
   public final static String COMPILER_ID_3_4 = "3.4";
   public final static String COMPILER_ID_4_3 = "4.3";
   public final static String COMPILER_ID_4_7 = "4.7";
   
   /**
    * Sizes in the tag lengths below count these 4-byte words.
    */
   public final static int GCOV_WORD_SIZE = 4;
   
   public static long GCOV_COUNTER_ARCS = 0;
   public static long GCOV_COUNTERS_SUMMABLE = 1; /* Counters which can be summed. */
   public static long GCOV_FIRST_VALUE_COUNTER = 1; /* The first of counters used for value
                                                       profiling. They must form a consecutive
                                                       interval. */
   public static long GCOV_COUNTER_V_INTERVAL = 1;
   public static long GCOV_COUNTER_V_POW2 = 2;
   public static long GCOV_COUNTER_V_SINGLE = 3;
   public static long GCOV_COUNTER_V_DELTA = 4;
   public static long GCOV_LAST_VALUE_COUNTER = 4; /* The last of counters used for value
                                                      profiling.  */
   public static long GCOV_COUNTERS = 5;         /* Number of types of counters used
                                                    to profile a program.  */
   public static long GCOV_N_VALUE_COUNTERS = GCOV_LAST_VALUE_COUNTER
                                              - GCOV_FIRST_VALUE_COUNTER + 1;
   
   /**
    * Indexed by counter number (0 = arcs to 4 = delta), so its length must match GCOV_COUNTERS.
    */
   public static String GCOV_COUNTER_NAMES[] = new String[] { "arcs", "interval", "pow2", "single", "delta" };
   
   /* Tags list the items contained within a file.  There may be many
      objects of each tag type in one file (coverage functions, arrays or
      counters), so tag names should be such as to enable the tokens to be
      unique -- so that one occurrence would not overwrite another, correctly
      ordered -- such that position is not an issue.  Each tag has 4 high
      bits designating the bit level of contained (nested within) tags.
      This is like 'modes' in asm programming.  The level is used to maintain
      the syntax when items are read. */
   
   public static final long GCOV_TAG_FUNCTION = (0x01000000);
   public static final long GCOV_TAG_BLOCKS =  (0x01410000);
   public static final long GCOV_TAG_ARCS = (0x01430000);
   public static final long GCOV_TAG_FUNCTION_LENGTH( long num) {
      return (num);
   }
   public static long GCOV_TAG_BLOCKS_LENGTH( long num) {
      return (num);
   }
   
   public static long GCOV_TAG_BLOCKS_NUM( long length)  {
      return (length);
   }
   
   public static long GCOV_TAG_ARCS_LENGTH( long num) {
      // One leading word plus two per arc, so 3 arcs give 7 and GCOV_TAG_ARCS_NUM(7) gives 3 back.
      return (1+((num)*2));
   }
   
   public static long GCOV_TAG_ARCS_NUM( long length) {
      return (((length)-1)/2);
   }
   
   public static long GCOV_TAG_LINES = 0x01450000;
   public static long GCOV_TAG_COUNTER_BASE = 0x01a10000;
   
   public static long GCOV_TAG_COUNTER_LENGTH( long num) {
      // Two words per counter, so 5 counters give 10.
      return ((num)*2);
   }
   
   public static long GCOV_TAG_COUNTER_NUM( long length) {
      return ((length)/2);
   }
   
   public static long GCOV_TAG_OBJECT_SUMMARY = 0xa1000000L;
   public static long GCOV_TAG_PROGRAM_SUMMARY = 0xa3000000L;
   /**
    * 1 + 1 * 8 = 9 with one summable counter type.
    */
   public static long GCOV_TAG_SUMMARY_LENGTH = (1 + GCOV_COUNTERS_SUMMABLE * 8);
   
   public static long GCOV_TAG_FOR_COUNTER(long count) {
      // Counter tags are spaced 1<<17 apart from the base, so counter 1 gives 0x01a30000 and
      // counter 4 gives 0x01a90000; GCOV_COUNTER_FOR_TAG reverses the shift.
      return GCOV_TAG_COUNTER_BASE + (count << 17); 
   }
   
   public static long GCOV_COUNTER_FOR_TAG(long tag) {
      return ((tag - GCOV_TAG_COUNTER_BASE) >> 17);
   }
   
   public static boolean GCOV_TAG_IS_COUNTER(long tag) {
      // A counter tag has its low 16 bits clear and an index below GCOV_COUNTERS.
      if ((tag & 0xFFFF) != 0) return false;
      long index = GCOV_COUNTER_FOR_TAG(tag);
      return index >= 0 && index < GCOV_COUNTERS;
   }
   
   public static long GCOV_TAG_MASK(long tag) {
      // Sets every bit up to and including the lowest set bit, so 0x01000000 gives 0x01ffffff and
      // 0x01410000 gives 0x0001ffff.
      return (tag - 1) ^ tag;
   }
   
   public static boolean GCOV_TAG_IS_SUBTAG(long tag, long sub) {
      // A sub-tag sits exactly one byte level below its parent and shares the parent's high bits:
      // FUNCTION (mask 0x01ffffff >> 8 = 0x0001ffff) contains BLOCKS (mask 0x0001ffff), since
      // 0x01410000 ^ 0x01000000 has no bits outside the parent mask.
      if ((GCOV_TAG_MASK(tag)>>8) != GCOV_TAG_MASK(sub)) {
         return false;
      }
      
      if (((sub ^ tag)&~GCOV_TAG_MASK(tag)) == 0L) { 
         return true;
      }
      
      return false;
   }
   
   public static boolean GCOV_TAG_IS_SUBLEVEL(long tag, long sub) {
      // A wider mask means an outer level, so FUNCTION is a higher level than BLOCKS.
      if (GCOV_TAG_MASK(tag) > GCOV_TAG_MASK(sub)) {
         return true;
      }
      
      return false;
   }
   
   public static long GCOV_BLOCK_UNEXPECTED = (1<<1);
   public static long GCOV_BLOCK_NON_LOCAL_RETURN = (1<<12);
   public static long GCOV_BLOCK_CALL_SITE = (1<<13);
   public static long GCOV_BLOCK_CALL_RETURN = (1<<14);
   
   public static long GCOV_ARC_ON_TREE = (1<<0);
   public static long GCOV_ARC_FAKE = (1<<1);
   public static long GCOV_ARC_FALLTHROUGH = (1<<2);
   
   public static long GCOV_ARC_CALL_NON_RETURN = (1<<12);
   public static long GCOV_ARC_NONLOCAL_RETURN = (1<<13);
   public static long GCOV_ARC_UNCONDITIONAL = (1<<14);
   
   public static final String COVERAGE_INFO_FACTORY_ID_295 = "com.alrarix.tools.ide.coverage.core.gcc.295";
   public static final String COVERAGE_INFO_FACTORY_ID_34 = "com.alrarix.tools.ide.coverage.core.gcc.34";
   public static final String COVERAGE_INFO_FACTORY_ID_47 = "com.alrarix.tools.ide.coverage.core.gcc.47";
}
