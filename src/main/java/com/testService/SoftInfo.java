package com.testService;

/**
 * Information about the installed software, kept in Setting.softInfo.
 */
public class SoftInfo {
}
