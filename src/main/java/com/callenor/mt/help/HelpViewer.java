/*
 * Declares an empty public class in the help package, with no members.
 */
package com.callenor.mt.help;

public class HelpViewer 
{
}
