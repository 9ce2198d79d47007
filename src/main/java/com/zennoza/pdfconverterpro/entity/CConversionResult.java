/*
 * Plain data holder for a conversion progress report: a percentage, a step label and, possibly,
 * the produced file's name and URL; toString renders every field, printing null for unset ones.
 */
package com.zennoza.pdfconverterpro.entity;

public class CConversionResult
{
    public int percent;
    public String step;
    public CConversionFile output;

    @Override
    public String toString()
    {
        return "CConversionResult{" +
                "percent=" + percent +
                ", step='" + step + '\'' +
                ", output=" + output +
                '}';
    }

    public static class CConversionFile
    {
        public String filename;
        public String url;

        @Override
        public String toString()
        {
            return "CConversionFile{" +
                    "filename='" + filename + '\'' +
                    ", url='" + url + '\'' +
                    '}';
        }
    }
}
