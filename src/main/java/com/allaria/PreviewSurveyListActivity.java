/*
 * Declares an empty class in this package, with no members.
 */
package com.allaria;

public class PreviewSurveyListActivity { 
}
