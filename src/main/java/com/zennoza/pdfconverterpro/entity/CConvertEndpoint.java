/*
 * Defines the fixed table of supported conversions, pairing each input file extension with display
 * string resources, an icon and an ordered list of extensions it can become. The static ENDPOINTS
 * array is built first, then a static block indexes it by input extension into
 * ENDPOINTS_FOR_FILE_SUFFIXES, which getDefaultOutputFormat reads to pick the first listed output.
 * A separate website endpoint sits outside both the array and the map. All of this is static and
 * built once when the class loads, and each instance hands out its output list directly rather
 * than a copy.
 */
package com.zennoza.pdfconverterpro.entity;

import com.zennoza.pdfconverterpro.R;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This is a class that represents a possible input/output conversion combination.
 * It specifies a possible input type and a list of output types that the input type can be converted to.
 */
public class CConvertEndpoint
{
    /**
     * The input type, a file extension (doc, jpg, png). Does not include the "."
     */
    final String mInputType;

    /**
     * This is the string resource ID for the user friendly name.
     */
    final int mInputTypeNameStringId;

    /**
     * This is the string resource ID for a user friendly description.
     */
    final int mInputTypeDescriptionStringId;

    /**
     * The file icon that should be used for this input type.
     */
    final DirectoryFile.Icon mFileIcon;

    /**
     * A list of output types (a file extension) that this input type can be converted to.
     */
    final List<String> mOutputTypes;

    /**
     * Input extensions here are lowercase with no leading period, and lookups in the map built
     * from this array are exact string matches, so "PDF" or ".pdf" find nothing. Order inside each
     * output list matters because its first element is the default target: "docx" defaults to
     * "pdf", "doc" to "docx" and "pdf" to "doc". "jpeg" and "jpg" share the same name and
     * description resources, as do "tif" and "tiff", so those pairs show identical labels. Some
     * lists contain their own input type, such as "md", "pages" and "pdf". Each list comes from
     * Arrays.asList, so it is fixed-size: set works but add or remove throws
     * UnsupportedOperationException.
     */
    public static final CConvertEndpoint[] ENDPOINTS = new CConvertEndpoint[]
            {
                    new CConvertEndpoint( "abw", R.string.abw_name, R.string.abw_description, DirectoryFile.Icon.DOCUMENT, Arrays.asList( new String[]{"doc", "docx", "html", "odt", "pdf", "rtf", "txt", "jpg", "png"} ) ),
                    new CConvertEndpoint( "djvu", R.string.djvu_name, R.string.djvu_description, DirectoryFile.Icon.DOCUMENT, Arrays.asList( new String[]{"pdf", "jpg", "png"} ) ),
                    new CConvertEndpoint( "doc", R.string.doc_name, R.string.doc_description, DirectoryFile.Icon.DOCUMENT, Arrays.asList( new String[]{"docx", "html", "odt", "pdf", "rtf", "txt", "jpg", "png"} ) ),
                    new CConvertEndpoint( "docx", R.string.docx_name, R.string.docx_description, DirectoryFile.Icon.DOCUMENT, Arrays.asList( new String[]{"pdf", "doc", "html", "odt", "rtf", "txt", "azw3", "epub", "lrf", "mobi", "oeb", "pdb", "jpg", "png"} ) ),
                    new CConvertEndpoint( "html", R.string.html_name, R.string.html_description, DirectoryFile.Icon.DOCUMENT, Arrays.asList( new String[]{"doc", "docx", "md", "odt", "pdf", "rtf", "tex", "txt", "azw3", "epub", "lrf", "mobi", "oeb", "pdb", "jpg", "png", "svg"} ) ),
                    new CConvertEndpoint( "lwp", R.string.lwp_name, R.string.lwp_description, DirectoryFile.Icon.DOCUMENT, Arrays.asList( new String[]{"doc", "docx", "html", "odt", "pdf", "rtf", "txt", "jpg", "png"} ) ),
                    new CConvertEndpoint( "md", R.string.md_name, R.string.md_description, DirectoryFile.Icon.DOCUMENT, Arrays.asList( new String[]{"docx", "html", "md", "odt", "pdf", "rtf", "tex", "txt"} ) ),
                    new CConvertEndpoint( "odt", R.string.odt_name, R.string.odt_description, DirectoryFile.Icon.DOCUMENT, Arrays.asList( new String[]{"doc", "docx", "html", "pdf", "rtf", "txt", "azw3", "epub", "lrf", "mobi", "oeb", "pdb", "jpg", "png"} ) ),
                    new CConvertEndpoint( "odp", R.string.odp_name, R.string.odp_description, DirectoryFile.Icon.PRESENTATION, Arrays.asList( new String[]{"pdf", "jpg", "png", "eps", "html", "ppt", "pptx", "sda", "swf"} ) ),
                    new CConvertEndpoint( "ods", R.string.ods_name, R.string.ods_description, DirectoryFile.Icon.SPREADSHEET, Arrays.asList( new String[]{"pdf", "jpg", "png", "csv", "html", "xhtml", "xls", "xlsx"} ) ),
                    new CConvertEndpoint( "pages", R.string.pages_name, R.string.pages_description, DirectoryFile.Icon.DOCUMENT, Arrays.asList( new String[]{"doc", "docx", "pages", "pdf", "txt", "epub", "jpg", "png"} ) ),
                    new CConvertEndpoint( "pdf", R.string.pdf_name, R.string.pdf_description, DirectoryFile.Icon.DOCUMENT, Arrays.asList( new String[]{"doc", "html", "pdf", "rtf", "azw3", "epub", "lrf", "mobi", "oeb", "pdb", "txt", "bmp", "gif", "ico", "jpg", "odd", "png", "psd", "tiff", "webp", "emf", "eps", "ps", "svg", "wmf", "dxf"} ) ),
                    new CConvertEndpoint( "rtf", R.string.rtf_name, R.string.rtf_description, DirectoryFile.Icon.DOCUMENT, Arrays.asList( new String[]{"doc", "docx", "html", "odt", "pdf", "txt", "azw3", "epub", "lrf", "mobi", "oeb", "pdb", "jpg", "png"} ) ),
                    new CConvertEndpoint( "sdw", R.string.sdw_name, R.string.sdw_description, DirectoryFile.Icon.DOCUMENT, Arrays.asList( new String[]{"doc", "docx", "html", "odt", "pdf", "txt", "rtf", "jpg", "png"} ) ),
                    new CConvertEndpoint( "tex", R.string.tex_name, R.string.tex_description, DirectoryFile.Icon.DOCUMENT, Arrays.asList( new String[]{"md", "pdf", "txt"} ) ),
                    new CConvertEndpoint( "txt", R.string.txt_name, R.string.txt_description, DirectoryFile.Icon.DOCUMENT, Arrays.asList( new String[]{"doc", "docx", "html", "md", "odt", "pdf", "rtf", "tex", "azw3", "epub", "lrf", "mobi", "oeb", "pdb", "jpg", "png"} ) ),
                    new CConvertEndpoint( "wpd", R.string.wpd_name, R.string.wpd_description, DirectoryFile.Icon.DOCUMENT, Arrays.asList( new String[]{"doc", "docx", "html", "odt", "pdf", "rtf", "txt", "jpg", "png"} ) ),
                    new CConvertEndpoint( "bmp", R.string.bmp_name, R.string.bmp_description, DirectoryFile.Icon.PICTURE, Arrays.asList( new String[]{"pdf", "bmp", "eps", "gif", "ico", "jpg", "odd", "png", "ps", "psd", "tiff", "webp"} ) ),
                    new CConvertEndpoint( "eps", R.string.eps_name, R.string.eps_description, DirectoryFile.Icon.PICTURE, Arrays.asList( new String[]{"dxf", "bmp", "eps", "gif", "ico", "jpg", "odd", "png", "psd", "tiff", "webp", "emf", "pdf", "ps", "svg", "wmf"} ) ),
                    new CConvertEndpoint( "gif", R.string.gif_name, R.string.gif_description, DirectoryFile.Icon.PICTURE, Arrays.asList( new String[]{"pdf", "bmp", "eps", "gif", "ico", "jpg", "odd", "png", "ps", "psd", "tiff", "webp"} ) ),
                    new CConvertEndpoint( "ico", R.string.ico_name, R.string.ico_description, DirectoryFile.Icon.PICTURE, Arrays.asList( new String[]{"pdf", "bmp", "eps", "gif", "ico", "jpg", "odd", "png", "ps", "psd", "tiff", "webp"} ) ),
                    new CConvertEndpoint( "jpeg", R.string.jpeg_name, R.string.jpeg_description, DirectoryFile.Icon.PICTURE, Arrays.asList( new String[]{"pdf", "bmp", "eps", "gif", "ico", "jpg", "odd", "png", "ps", "psd", "tiff", "webp"} ) ),
                    new CConvertEndpoint( "jpg", R.string.jpeg_name, R.string.jpeg_description, DirectoryFile.Icon.PICTURE, Arrays.asList( new String[]{"pdf", "bmp", "eps", "gif", "ico", "jpg", "odd", "png", "ps", "psd", "tiff", "webp"} ) ),
                    new CConvertEndpoint( "png", R.string.png_name, R.string.png_description, DirectoryFile.Icon.PICTURE, Arrays.asList( new String[]{"pdf", "bmp", "eps", "gif", "icns", "ico", "jpg", "odd", "png", "ps", "psd", "tiff", "webp"} ) ),
                    new CConvertEndpoint( "ppm", R.string.ppm_name, R.string.ppm_description, DirectoryFile.Icon.PICTURE, Arrays.asList( new String[]{"pdf", "bmp", "eps", "gif", "ico", "jpg", "odd", "png", "ps", "psd", "tiff", "webp"} ) ),
                    new CConvertEndpoint( "ps", R.string.ps_name, R.string.ps_description, DirectoryFile.Icon.PICTURE, Arrays.asList( new String[]{"dxf", "bmp", "gif", "ico", "jpg", "odd", "png", "ps", "psd", "tiff", "webp", "html", "odp", "ppt", "pptx", "sda", "swf", "emf", "eps", "pdf", "svg", "wmf"} ) ),
                    new CConvertEndpoint( "psd", R.string.psd_name, R.string.psd_description, DirectoryFile.Icon.PICTURE, Arrays.asList( new String[]{"bmp", "eps", "gif", "ico", "jpg", "odd", "pdf", "png", "ps", "psd", "tiff", "webp"} ) ),
                    new CConvertEndpoint( "svg", R.string.svg_name, R.string.svg_description, DirectoryFile.Icon.PICTURE, Arrays.asList( new String[]{"dxf", "eot", "otf", "ttf", "woff", "bmp", "gif", "ico", "jpg", "odd", "png", "psd", "tiff", "webp", "emf", "eps", "pdf", "ps", "wmf"} ) ),
                    new CConvertEndpoint( "tif", R.string.tif_name, R.string.tif_description, DirectoryFile.Icon.PICTURE, Arrays.asList( new String[]{"pdf", "bmp", "eps", "gif", "ico", "jpg", "odd", "png", "ps", "psd", "tiff", "webp"} ) ),
                    new CConvertEndpoint( "tiff", R.string.tif_name, R.string.tif_description, DirectoryFile.Icon.PICTURE, Arrays.asList( new String[]{"pdf", "bmp", "eps", "gif", "ico", "jpg", "odd", "png", "ps", "psd", "tiff", "webp"} ) ),
                    new CConvertEndpoint( "webp", R.string.webp_name, R.string.webp_description, DirectoryFile.Icon.PICTURE, Arrays.asList( new String[]{"pdf", "bmp", "eps", "gif", "ico", "jpg", "odd", "png", "ps", "psd", "tiff", "webp"} ) ),
                    new CConvertEndpoint( "xps", R.string.xps_name, R.string.xps_description, DirectoryFile.Icon.PICTURE, Arrays.asList( new String[]{"pdf", "bmp", "eps", "gif", "ico", "jpg", "odd", "png", "ps", "psd", "tiff", "webp"} ) ),
                    new CConvertEndpoint( "ppt", R.string.ppt_name, R.string.ppt_description, DirectoryFile.Icon.PRESENTATION, Arrays.asList( new String[]{"pdf", "jpg", "png", "eps", "html", "odp", "pptx", "sda", "swf"} ) ),
                    new CConvertEndpoint( "pptx", R.string.pptx_name, R.string.pptx_description, DirectoryFile.Icon.PRESENTATION, Arrays.asList( new String[]{"pdf", "jpg", "png", "eps", "html", "odp", "ppt", "sda", "swf"} ) ),
                    new CConvertEndpoint( "sda", R.string.sda_name, R.string.sda_description, DirectoryFile.Icon.PRESENTATION, Arrays.asList( new String[]{"pdf", "jpg", "png", "eps", "html", "odp", "ppt", "pptx", "swf"} ) ),
                    new CConvertEndpoint( "csv", R.string.csv_name, R.string.csv_description, DirectoryFile.Icon.SPREADSHEET, Arrays.asList( new String[]{"pdf", "jpg", "png", "html", "ods", "xhtml", "xls", "xlsx"} ) ),
                    new CConvertEndpoint( "xls", R.string.xls_name, R.string.xls_description, DirectoryFile.Icon.SPREADSHEET, Arrays.asList( new String[]{"pdf", "jpg", "png", "csv", "html", "ods", "xhtml", "xlsx"} ) ),
                    new CConvertEndpoint( "xlsx", R.string.xlsx_name, R.string.xlsx_description, DirectoryFile.Icon.SPREADSHEET, Arrays.asList( new String[]{"pdf", "jpg", "png", "csv", "html", "ods", "xhtml", "xls"} ) )
            };

    /**
     * Keyed by getInputType() and filled only by the static block below. The 38 entries in
     * ENDPOINTS have 38 distinct input types, so none overwrites another; adding an entry whose
     * input type already exists would replace the earlier one in the map while both remain in the
     * array. The map is public and mutable, and the shown code writes to it only during class
     * initialization.
     */
    public static final Map<String, CConvertEndpoint> ENDPOINTS_FOR_FILE_SUFFIXES = new HashMap<String, CConvertEndpoint>();

    /**
     * Static initializers run in textual order, so this block must stay after the ENDPOINTS array
     * and the map declaration, which both have to exist before the loop runs.
     */
    static
    {
        for ( CConvertEndpoint endpoint : ENDPOINTS )
        {
            // Each endpoint is stored under its bare lowercase extension, e.g. the "jpg" entry
            // under "jpg".
            ENDPOINTS_FOR_FILE_SUFFIXES.put( endpoint.getInputType(), endpoint );
        }
    }

    /**
     * Declared after the static block and absent from ENDPOINTS, so it never enters
     * ENDPOINTS_FOR_FILE_SUFFIXES and getDefaultOutputFormat("www") finds no entry. Code handling
     * websites has to use this field directly; its first output, and so its natural default, is
     * "pdf".
     */
    public static final CConvertEndpoint SPECIAL_WEB_ENDPOINT = new CConvertEndpoint( "www", R.string.website, R.string.website_description, DirectoryFile.Icon.WEBSITE, Arrays.asList( new String[]{"pdf", "jpg", "png", "svg"} ) );

    /**
     * Stores the arguments as given with no checks: a null output list, or a list the caller later
     * changes, is kept as is. The name and description arguments are string resource IDs, not
     * text.
     */
    public CConvertEndpoint( String inputType, int inputTypeName, int inputTypeDescription, DirectoryFile.Icon fileIcon, List<String> outputTypes )
    {
        mInputType = inputType;
        mInputTypeNameStringId = inputTypeName;
        mInputTypeDescriptionStringId = inputTypeDescription;
        mFileIcon = fileIcon;
        mOutputTypes = outputTypes;
    }

    /**
     * This value is the key under which the endpoint is stored in ENDPOINTS_FOR_FILE_SUFFIXES.
     */
    public String getInputType()
    {
        return mInputType;
    }

    public int getInputTypeNameStringId()
    {
        return mInputTypeNameStringId;
    }

    public int getInputTypeDescriptionStringId()
    {
        return mInputTypeDescriptionStringId;
    }

    public DirectoryFile.Icon getFileIcon()
    {
        return mFileIcon;
    }

    /**
     * Returns the stored list itself, so every caller shares the same object; for table entries it
     * is a fixed-size Arrays.asList view, and changing an element through set alters the shared
     * table for the rest of the process.
     */
    public List<String> getOutputTypes()
    {
        return mOutputTypes;
    }

    /**
     * Get the default output file format given the input file format. This will get the very first
     * item in the list of the possible endpoints.
     *
     * @param fileExtension supply this WITHOUT PERIOD, the same as mInputType
     * @return the default output file format as a string (same as above, without period)
     */
    public static String getDefaultOutputFormat( String fileExtension )
    {
        // Get the matching endpoint for this file extension.
        CConvertEndpoint endpoint = ENDPOINTS_FOR_FILE_SUFFIXES.get( fileExtension );

        // The extension must be an exact key: an unknown, upper-case or dotted extension, "www" or
        // null makes get return null, and this line then throws NullPointerException. An empty
        // output list would throw IndexOutOfBoundsException, though every table entry lists at
        // least three outputs (djvu and tex have exactly three). Example: "pptx" maps to a list
        // starting with "pdf", so "pdf" is returned; "abw" returns "doc".
        return endpoint.getOutputTypes().get( 0 );
    }
}
