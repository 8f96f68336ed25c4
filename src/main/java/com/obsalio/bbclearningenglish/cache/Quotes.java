/*
 * Supplies a motivational line picked at random from a fixed list of twelve quotes. Nothing is
 * stored between calls.
 */
package com.obsalio.bbclearningenglish.cache;

import java.util.Random;

public class Quotes {

     /**
      * The bound comes from the array length, so entries can be added or removed with no other
      * change.
      */
     private static final String[] listQuotes = {
            "The secret of getting ahead is getting started!",
            "Tomorrow’s victory is today’s practice!",
            "The beginning is half of every action!",
            "Talk does not cook rice!",
            "Step by step and the thing is done!",
            "Don’t wait! The time will never be just right!",
            "Push yourself because, no one else is going to do it for you!",
            "There is no substitute for hard word!",
            "Don't complain, just work harder!",
            "Do it now! Sometimes LATER becomes NEVER!",
            "If you have the courage to begin, you have the courage to succeed!",
            "A year from now you will wish you had started today!"
    };

    /**
     * Picks one fixed quote uniformly at random. The array is non-empty, so nextInt always gets a
     * positive bound.
     */
    public static String getRandomQuote(){
        Random ran = new Random();
        // With twelve entries, nextInt(12) returns 0 to 11, which are exactly the valid indexes.
        int index = ran.nextInt(listQuotes.length);
        return listQuotes[index];
    }
}
