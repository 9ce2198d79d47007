/*
 * Record of one finished conversion: the source filename, the output path, when it was converted
 * and how the source was supplied. It is Serializable, compares equal only when all four fields
 * match, and its natural order puts newer conversions first.
 */
package com.zennoza.pdfconverterpro.entity;

import java.io.Serializable;
import java.util.Date;

public class ConvertedPdf implements Serializable, Comparable<ConvertedPdf>
{
    String originalFilename;
    String filePath;
    Date conversionDate;
    QueuedConversion.Type conversionType;

    public ConvertedPdf( String originalFilename, String filePath, Date conversionDate, QueuedConversion.Type conversionType )
    {
        this.originalFilename = originalFilename;
        this.filePath = filePath;
        this.conversionDate = conversionDate;
        this.conversionType = conversionType;
    }

    public String getOriginalFilename()
    {
        return originalFilename;
    }

    public String getFilePath()
    {
        return filePath;
    }

    public Date getConversionDate()
    {
        return conversionDate;
    }

    /**
     * The getter turns a null type into LOCAL_FILE, but equals and hashCode use the raw field, so
     * an object with a null type is not equal to one holding LOCAL_FILE even though both getters
     * return the same value.
     */
    public QueuedConversion.Type getConversionType()
    {
        // A missing conversion type is treated as a local file.
        if ( conversionType == null )
        {
            return QueuedConversion.Type.LOCAL_FILE;
        }
        else
        {
            return conversionType;
        }
    }

    @Override
    public boolean equals( Object o )
    {
        if ( this == o ) return true;
        if ( o == null || getClass() != o.getClass() ) return false;

        ConvertedPdf that = ( ConvertedPdf ) o;

        if ( conversionDate != null ? !conversionDate.equals( that.conversionDate ) : that.conversionDate != null ) return false;
        if ( conversionType != that.conversionType ) return false;
        if ( filePath != null ? !filePath.equals( that.filePath ) : that.filePath != null ) return false;
        if ( originalFilename != null ? !originalFilename.equals( that.originalFilename ) : that.originalFilename != null )
            return false;

        return true;
    }

    @Override
    public int hashCode()
    {
        int result = originalFilename != null ? originalFilename.hashCode() : 0;
        result = 31 * result + ( filePath != null ? filePath.hashCode() : 0 );
        result = 31 * result + ( conversionDate != null ? conversionDate.hashCode() : 0 );
        result = 31 * result + ( conversionType != null ? conversionType.hashCode() : 0 );
        return result;
    }

    @Override
    public int compareTo( ConvertedPdf another )
    {
        // Negating Date.compareTo reverses it: when this date is earlier than another's, compareTo
        // is negative, so this returns a positive value and the later conversion sorts first. If
        // either date is null, the pair counts as equal.
        if ( conversionDate != null && another.conversionDate != null )
        {
            // Set the comparator to return the files in descending order by date.
            return -this.conversionDate.compareTo( another.conversionDate );
        }
        else
        {
            return 0;
        }
    }
}
