/*
 * Immutable pair of an idiom's word and its meaning, built by DataLoader from each data line.
 */
package org.vv.vo;

/**
 * 成语：词和释义
 */
public class Idiom {
    private final String word;
    private final String meaning;

    public Idiom(String word, String meaning) {
        this.word = word;
        this.meaning = meaning;
    }

    public String getWord() {
        return word;
    }

    public String getMeaning() {
        return meaning;
    }
}
