package com.zennoza.pdfconverterpro.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * This class encapsulates the easy modification of a list of QueuedConversions.
 */
public class ConversionQueue implements Parcelable
{
    // The queued conversions, written to and read from parcels as a typed list
    private ArrayList<QueuedConversion> mConversions;

    public ConversionQueue()
    {
        mConversions = new ArrayList<QueuedConversion>();
    }

    @Override
    public int describeContents()
    {
        // No file descriptors are written, so no CONTENTS_FILE_DESCRIPTOR flag.
        return 0;
    }

    public ConversionQueue( Parcel parcel )
    {
        mConversions = new ArrayList<QueuedConversion>();

        // Reads in the same order and form that writeToParcel writes the list.
        parcel.readTypedList( mConversions, QueuedConversion.CREATOR );
    }

    /**
     * Add a queued conversion to this conversion queue container.
     *
     * @param queuedConversion the QueuedConversion to add.
     */
    public void add( QueuedConversion queuedConversion )
    {
        // No duplicate check is made; if two entries share a path, the lookups below only ever see
        // the first one.
        mConversions.add( queuedConversion );
    }

    /**
     * Remove the conversion with the matching path, if it exists.
     *
     * @param path the path of the QueuedConversion
     */
    public void removeByPath( String path )
    {
        // Get the matching queued conversion for the string path.
        QueuedConversion toRemove = conversionForFile( path );

        if ( toRemove != null )
        {
            // Removes by equals, so the first element equal to the match is removed, and that
            // might not be the matched instance itself.
            mConversions.remove( toRemove );
        }
    }

    public boolean fileIsQueued( String path )
    {
        return ( conversionForFile( path ) != null );
    }

    /**
     * Find the conversion that has the matching path, if it exists.
     *
     * @param path Use the internal path for a matching QueuedConversion
     * @return the QueuedConversion that matches the path, or null if none was found.
     */
    public QueuedConversion conversionForFile( String path )
    {
        QueuedConversion conversionForFile = null;

        for ( QueuedConversion conversion : mConversions )
        {
            // A null path on a stored conversion throws here. A null argument simply matches
            // nothing.
            if ( conversion.getPath().equals( path ) )
            {
                conversionForFile = conversion;
                break;
            }
        }

        return conversionForFile;
    }

    public boolean isEmpty()
    {
        return mConversions.isEmpty();
    }

    /**
     * Get the QueuedConversion list in this container.
     * It is recommended that no changes should be made directly to this list.
     *
     * @return a list of QueuedConversion
     */
    public List<QueuedConversion> getQueuedConversionList()
    {
        // The live internal list is returned, so changes to it change the queue and its hashCode.
        return mConversions;
    }

    @Override
    public boolean equals( Object o )
    {
        if ( this == o )
        {
            return true;
        }

        if ( o == null || getClass() != o.getClass() )
        {
            return false;
        }

        ConversionQueue that = ( ConversionQueue ) o;

        if ( mConversions != null ? !mConversions.equals( that.mConversions ) : that.mConversions != null )
        {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode()
    {
        // The hash changes whenever the list contents change, which matters if a queue is stored
        // in a hashed collection.
        return ( mConversions != null ? mConversions.hashCode() : 0 );
    }

    @Override
    public void writeToParcel( Parcel dest, int flags )
    {
        dest.writeTypedList( mConversions );
    }

    public static final Parcelable.Creator<ConversionQueue> CREATOR = new Parcelable.Creator<ConversionQueue>()
    {
        public ConversionQueue createFromParcel( Parcel in )
        {
            return new ConversionQueue( in );
        }

        public ConversionQueue[] newArray( int size )
        {
            return new ConversionQueue[size];
        }
    };

    /**
     * Each element is copied, so changes to the copy never reach the conversions in this queue.
     */
    public ConversionQueue deepCopy()
    {
        ConversionQueue copy = new ConversionQueue();

        for ( QueuedConversion queuedConversion : mConversions )
        {
            copy.add( queuedConversion.deepCopy() );
        }

        return copy;
    }

    /**
     * Update the conversion with the same path in the queue with the updated conversion's values.
     *
     * @param updatedConversion the updated conversion
     */
    public void updateConversion( QueuedConversion updatedConversion )
    {
        // The match is by path only; a conversion whose path is not queued is silently ignored.
        QueuedConversion conversionForFile = conversionForFile( updatedConversion.mPath );

        if ( conversionForFile != null )
        {
            // Replace the old conversion with the updated conversion.
            mConversions.set( mConversions.indexOf( conversionForFile ), updatedConversion.deepCopy() );
        }
    }

    /**
     * Count the number of conversions in this conversion queue that are actually marked as successful.
     *
     * @return the number of conversions in this conversion queue that are marked as successful.
     */
    public int successfulConversionCount()
    {
        int successfulConversions = 0;

        for ( QueuedConversion conversion : mConversions )
        {
            if ( conversion.getConversionStatus() == QueuedConversion.Status.SUCCESS )
            {
                successfulConversions++;
            }
        }

        return successfulConversions;
    }

    /**
     * Get the size of the conversion queue.
     *
     * @return The number of conversions in the queue
     */
    public int size()
    {
        return mConversions.size();
    }
}
