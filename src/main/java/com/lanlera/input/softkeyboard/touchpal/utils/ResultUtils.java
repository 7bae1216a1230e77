/*
 * Assertion helpers that check an input engine's search results. Each one walks a Result iterator,
 * logs every DictionaryItem it reads under infoTag, and compares words, tags, correction counts,
 * filter lists or evidence with the expected values. A mismatch goes through failed(), which only
 * logs the current call stack under failTag and does not throw, so the calling test keeps running
 * and failures show up only in the log. A null expectation given to the private check helpers
 * counts as a match, so callers can skip a criterion. setLogTag changes both static tags for all
 * later calls.
 */
package com.lanlera.input.softkeyboard.touchpal.utils;

import com.daltedex.smartinput.engine5.Dictionary;
import com.daltedex.smartinput.engine5.DictionaryItem;
import com.daltedex.smartinput.engine5.Input;
import com.daltedex.smartinput.engine5.Result;

import java.util.List;

import timber.log.Timber;

public class ResultUtils {
    private static String failTag = "oceanfailed";
    private static String infoTag = "result";

    static public void setLogTag(String failTag, String infoTag) {
        ResultUtils.failTag = failTag;
        ResultUtils.infoTag = infoTag;
    }

    /**
     * Counts how many items are read before expectWord appears, capped at maxNumberOfRetrieve, and
     * never calls failed(). The count includes the matching item, so a match in third place logs
     * realNumberOfRetrieve 3. With no match it logs the cap or the result length, whichever is
     * smaller.
     */
    static public void checkRankForPerformanceTest(Result result, String expectWord, int maxNumberOfRetrieve) {
        int numberOfRetrieve = 0;
        while (result != null && result.hasNext() && numberOfRetrieve < maxNumberOfRetrieve) {
            DictionaryItem item = result.next();
            if (numberOfRetrieve < 3) {
                Timber.i(infoTag, item.toString());
            }
            numberOfRetrieve ++;
            if (checkWord(item, expectWord)) {
                break;
            }
        }
        Timber.i(infoTag, "expected word : " + expectWord + " maxNumberOfRetrieve : "
                                + maxNumberOfRetrieve + " realNumberOfRetrieve : "
                                + numberOfRetrieve);
    }

    /**
     * The rank is zero-based and inclusive: the loop reads items 0 through rank, so rank 2 passes
     * if the word is first, second or third. Returns the matching item, or null after failed()
     * when the result is null or runs out first. A null expectWord matches the first item.
     */
    static public DictionaryItem checkRank(Result result, String expectWord, int rank) {
        Timber.i(infoTag, "expected word : " + expectWord + " rank : " + rank);

        if (result == null) {
            ResultUtils.failed();
            return null;
        }
        int now = 0;
        while (result.hasNext() && now <= rank) {
            DictionaryItem item = result.next();
            Timber.i(infoTag, item.toString());
            if (checkWord(item, expectWord)) {
                return item;
            }
            now ++;
        }
        failed();
        return null;
    }

    /**
     * Uses the same rank window as the three-argument overload, but an item must also match the
     * tag and correction count; null leaves either unchecked, so (word, 0, null, 1) needs the top
     * item to have that word and one correction.
     */
    static public DictionaryItem checkRank(Result result, String expectWord, int rank, Integer expectTag, Integer expectNCorrection) {
        Timber.i(infoTag, "expected word : " + expectWord + " rank : " + rank + " tag : " + expectTag + " n_correction " + expectNCorrection);

        if (result == null) {
            ResultUtils.failed();
            return null;
        }
        int now = 0;
        while (result.hasNext() && now <= rank) {
            DictionaryItem item = result.next();
            Timber.i(infoTag, item.toString());
            if (checkWord(item, expectWord) && checkTag(item, expectTag) && checkNCorrection(item, expectNCorrection)) {
                return item;
            }
            now ++;
        }
        failed();
        return null;
    }

    /**
     * Compares the two arrays element by element in order; a length mismatch or the first
     * differing entry calls failed() once.
     */
    static public void checkFilter(Result result, String[] filter) {
        String f[] = result.getFilterList();
        Timber.i(infoTag, catString(f));

        if (f.length != filter.length) {
            failed();
        } else {
            for (int i = 0; i < f.length; i++) {
                if (!f[i].equals(filter[i])) {
                    failed();
                    break;
                }
            }
        }
    }

    /**
     * The type picks the input generator: 0 is precise, 1 correction, 2 numpad, and any other
     * value records a failure. The timed span covers search plus up to requestSize next() calls,
     * and more than 150 ms of wall-clock time is logged as a failure.
     */
    static public void testTime(Dictionary d, String seq, int requestSize, int type) {
        Timber.i(infoTag, "input: " + seq + " request size: " + requestSize);

        List<Input> ins = null;
        if (type == 0) {
            ins = InputUtils.generatePrecise(seq);
        } else if (type == 1) {
            ins = InputUtils.generateCorrection(seq);
        } else if (type == 2) {
            ins = InputUtils.generateNumpad(seq);
        } else {
            assertTrue(false);
        }
        long endTime;
        long startTime = System.currentTimeMillis();
        Result result = d.search(ins);
        int number = 0;
        while (number < requestSize) {
            if (result.hasNext()) {
                result.next();
            } else {
                break;
            }
            number++;
        }
        endTime = System.currentTimeMillis();
        Timber.i(infoTag, "cost time " + (endTime - startTime) + " number: " + number);
        if ((endTime - startTime) > 150) {
            failed("cost too much time" + (endTime - startTime));
        }
    }

    /**
     * With a word, the evidence comes from the first item carrying that word; with null, it comes
     * from the result as a whole. Missing evidence, a different length or any differing entry
     * calls failed() and stops.
     */
    static public void checkEvidence(Result result, String word, String[] evidence) {
        String[] e = null;

        if (word != null) {
            while (result.hasNext()) {
                DictionaryItem di = result.next();
                Timber.i(infoTag, di.toString());
                if (checkWord(di, word)) {
                    e = di.getDisplayEvidence();
                    break;
                }
            }
        } else {
            e = result.getDisplayEvidence();
        }

        if (e == null) {
            failed();
            return;
        }
        Timber.i(infoTag, catString(e));
        if (e.length != evidence.length) {
            failed();
            return;
        }
        for (int i = 0; i < e.length; i++) {
            if (!e[i].equals(evidence[i])) {
                failed();
                return;
            }
        }
    }

    /**
     * Works like checkRank with no rank bound, reading the whole result until the word appears.
     */
    static public DictionaryItem contains(Result result, String expectWord) {
        Timber.i(infoTag, "expected word : " + expectWord + " rank : INF");

        if (result == null) {
            ResultUtils.failed();
            return null;
        }
        while (result.hasNext()) {
            DictionaryItem item = result.next();
            Timber.i(infoTag, item.toString());
            if (checkWord(item, expectWord)) {
                return item;
            }
        }
        failed();
        return null;
    }

    static public void notExist(Result result, String notExpectWord) {
        Timber.i(infoTag, "not expected word : " + notExpectWord);

        if (result == null) {
            ResultUtils.failed();
            return;
        }
        // Only the first 1000 items are searched, so a result with the word beyond that point
        // still passes.
        int limit = 1000;
        int now = 0;
        while (result.hasNext() && now < limit) {
            DictionaryItem item = result.next();
            Timber.i(infoTag, item.toString());
            if (checkWord(item, notExpectWord)) {
                failed();
                return;
            }
            now ++;
        }
    }

    static public void failed(String msg) {
        Timber.tag(failTag).i(msg);

        failed();
    }

    static public void failed() {
        // A fresh Throwable captures the stack here, and each frame's class and line number is
        // logged starting with this method's own frame, which locates the failing assertion.
        StackTraceElement[] steArr = new Throwable().getStackTrace();
        if (steArr != null) {
            for (int i = 0; i < steArr.length; i++) {
                Timber.tag(failTag).i(steArr[i].getClassName() + '\t' + steArr[i].getLineNumber());
            }
        }
    }

    static public void assertTrue(boolean predicate) {
        if (!predicate) {
            failed();
        }
    }

    static public void assertEquals(Object expect, Object actual) {
        // equals is called on expect, so expect must not be null; actual may be.
        if (!expect.equals(actual)) {
            failed("expected : " + expect + " actual : " + actual);
        }
    }

    static private boolean checkWord(DictionaryItem item, String word) {
        return (word == null || item.getWord().equals(word));
    }

    static private boolean checkTag(DictionaryItem item, Integer expectTag) {
        return (expectTag == null || item.getTag() == expectTag.intValue());
    }

    static private boolean checkNCorrection(DictionaryItem item, Integer expectNCorrection) {
        return (expectNCorrection == null || item.getNCorrection() == expectNCorrection.intValue());
    }

    /**
     * 连接字符串数组里的字符串，生成的字符串前面有空格。
     * */
    static private String catString(String[] s) {
        // For an empty array the loop never runs and an empty string is returned.
        String s2 = "";
        for (int i = 0; i < s.length; i++) {
            s2 += " " + s[i];
        }
        return s2;
    }
}
