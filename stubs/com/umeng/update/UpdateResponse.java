/*
 * Stand-in for Umeng's update SDK: a newer version's details; the stand-in never has one.
 */
package com.umeng.update;

public class UpdateResponse {
}
