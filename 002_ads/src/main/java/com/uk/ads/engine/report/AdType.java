/*
 * Integer codes for ad event types. TrackingReporter switches on them to pick URL lists from
 * AdData, and status events use 0.
 */
package com.uk.ads.engine.report;

public interface AdType {

    int TYPE_0 = 0;

    int TYPE_10 = 10;
    int TYPE_11 = 11;
    int TYPE_21 = 21;


    int TYPE_31 = 31;

    int TYPE_41 = 41;
    int TYPE_42 = 42;

    int TYPE_43 = 43;

    int TYPE_51 = 51;

    int TYPE_61 = 61;

    int TYPE_65 = 65;

    int TYPE_71 = 71;

    int TYPE_80 = 80;

    int TYPE_81 = 81;
    int TYPE_82 = 82;
    int TYPE_83 = 83;
    int TYPE_84 = 84;
    int TYPE_85 = 85;

    int TYPE_90 = 90;
}
