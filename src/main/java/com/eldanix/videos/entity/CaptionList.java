/*
 * Pairs a language's captions with the sentences built from them, each held in a list that starts
 * empty and can be swapped out whole.
 */
package com.eldanix.videos.entity;

import java.util.ArrayList;

/**
 * The captions of a talk in one language and the sentences built from them; both empty at first.
 */
public class CaptionList {

    private ArrayList<Caption> captions = new ArrayList<Caption>();
    private ArrayList<Sentence> sentences = new ArrayList<Sentence>();

    /**
     * Returns the live list rather than a copy, so callers that add to it change this object's
     * captions.
     */
    public ArrayList<Caption> getCaptions() {
        return captions;
    }

    public void setCaptions(ArrayList<Caption> captions) {
        this.captions = captions;
    }

    public ArrayList<Sentence> getSentences() {
        return sentences;
    }

    public void setSentences(ArrayList<Sentence> sentences) {
        this.sentences = sentences;
    }
}
