/*
 * Gson fills this from the comments answer in DataHelper.getComments, and APPDetailActivity hands
 * the whole object to the list adapter.
 */
package com.zalmelio.market.activity.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * An app's comments with their rating summary: the mean score and how many gave each point.
 */
public class ContentBean {
    /**
     * The list starts empty, so an answer with no list field yields an empty list rather than
     * null.
     */
    private List<Content> list = new ArrayList<>();
    private double score;
    /**
     * pointCount is kept apart from the five per-point counts, and nothing here ties them
     * together.
     */
    private int pointCount;
    private int point1Count;
    private int point2Count;
    private int point3Count;
    private int point4Count;
    private int point5Count;

    public List<Content> getList() {
        return list;
    }

    public double getScore() {
        return score;
    }

    public int getPointCount() {
        return pointCount;
    }

    public int getPoint1Count() {
        return point1Count;
    }

    public int getPoint2Count() {
        return point2Count;
    }

    public int getPoint3Count() {
        return point3Count;
    }

    public int getPoint4Count() {
        return point4Count;
    }

    public int getPoint5Count() {
        return point5Count;
    }
}
