/*
 * Integer codes for four file actions, numbered zero to three.
 */
package mmod.utils;

public class FileType
{
    static public int SAVEIMAGE = 0;
    static public int SAVELOG = 1;
    static public int OPENIMAGE = 2;
    static public int OPENMODEL = 3;
}
