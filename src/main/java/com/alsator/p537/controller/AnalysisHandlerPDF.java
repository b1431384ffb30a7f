/*
 * Renders one analysis result as an A4 PDF in the app's external cache and hands the file to a PDF
 * viewer. createPDFForResult drives the whole export. It walks month by month from the result's
 * start to its end. For each month it adds bar-chart pages, up to four charts per page drawn by
 * createViewForSection directly on the writer's canvas. It then adds two wide data tables and, if
 * a notes section exists, a notes table; each of these starts on a page whose header comes from
 * newPage. The document, writer, fonts, result, sections and documentations fields are set at the
 * start of createPDFForResult and read by every helper, so the helpers depend on that call having
 * run first. Chart positions are worked out top-down from the page's top edge and turned into the
 * PDF's bottom-up coordinates by convertFrame or by heightPdf minus y.
 */
package com.alsator.p537.controller;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;

import com.dorviza.cedapp.R;
import com.alsator.p537.valueObjects.ContainerAnalysis;
import com.alsator.p537.valueObjects.ContainerAnalysisResult;
import com.alsator.p537.valueObjects.ContainerAnalysisResultDay;
import com.alsator.p537.valueObjects.ContainerAnalysisResultSection;
import com.alsator.p537.valueObjects.ContainerDate;
import com.alsator.p537.valueObjects.ContainerEatingHabbits;
import com.alsator.p537.valueObjects.ContainerNonTakings;
import com.alsator.p537.valueObjects.ContainerNote;
import com.alsator.p537.valueObjects.ContainerPain;
import com.alsator.p537.valueObjects.ContainerSleepingDisorders;
import com.alsator.p537.valueObjects.ContainerStool;
import com.alsator.p537.valueObjects.ContainerSymptoms;
import com.itextpdf.license.LicenseKey;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Handler class for pdf files.
 */
public abstract class AnalysisHandlerPDF extends DataHandlerBase {

    /**
     * Top-down distance in points from the page top to the first chart slot's title. Each later
     * slot sits a further sectionPadding + sectionHeight = 188 points down.
     */
    private final int PagePaddingTopBottom = 48;
    /**
     * Point sizes for the page header paragraphs, the chart titles and the small axis and day
     * labels. The missing-value X uses FontSizeGraph minus 2, so 6 points.
     */
    private final int fontSizePageHeader = 10;
    private final int fontSizeSectionLabel = 12;
    private final int FontSizeGraph = 8;
    /**
     * Used in several roles in the chart layout: left margin, label frame height, gap between
     * slots and inset of the axes, so changing it moves nearly every chart element. With the A4
     * width of 595 it leaves a chart frame 595 - 2 * 38 = 519 points wide.
     */
    private float sectionPadding = 38;
    /**
     * Created in createPDFForResult from font assets with the CP1252 single-byte encoding. The
     * light font is used for page headers, the medium one for chart titles and axis labels.
     */
    private BaseFont baseFontLight;
    private BaseFont baseFontMedium;
    /**
     * Writer and document are created anew on each createPDFForResult call; every helper writes
     * through them, and addLabel takes its canvas from the writer.
     */
    private PdfWriter _currentWriter;
    private Document _currentDocument;
    /**
     * Kept so that newPage can read the result's title text on every page it starts.
     */
    private ContainerAnalysisResult result;
    /**
     * A4 width cast to int (595), the basis of the chart width in createViewForSection.
     */
    private int pageWidth;
    /**
     * Documentation type of each section, at the same index as in sections. indexOf(type)
     * therefore gives the index of the first section of that type, which the table builders pass
     * to getFilteredData.
     */
    private ArrayList<Integer> documentations;
    private ContainerAnalysisResultSection[] sections;

    /**
     * Builds the whole PDF for one result and opens it in an external viewer. An exception at any
     * step is printed and ends the export at that point, so no viewer is started for a file that
     * could not be finished.
     */
    protected void createPDFForResult(ContainerAnalysisResult result) {
        this.result = result;
        File pdf;
        // Use external cache
        File cachesDirectory = getContext().getExternalCacheDir();
        // The file name is fixed, so each export replaces the previous one in the external cache
        // directory.
        pdf = new File(cachesDirectory, "Analysis.pdf");
        try {

            // Load license from xml asset
            InputStream license = getContext().getAssets().open("itextkey.xml");
            // The license is loaded before any document or writer is created.
            LicenseKey.loadLicenseFile(license);

            // Create document
            _currentDocument = new Document(PageSize.A4);

            // Create writer to write to file stream
            _currentWriter = PdfWriter.getInstance(_currentDocument, new FileOutputStream(pdf));

            // Open document to get height and width
            _currentDocument.open();

            // Read after open(). For A4 this is 595 points; it feeds both the chart width and the
            // label frame width.
            this.pageWidth = (int) _currentDocument.getPageSize().getWidth();

            // Create Fonts
            baseFontLight = BaseFont.createFont("assets/fonts/Roboto-Light.ttf", BaseFont.CP1252, false);
            // Both fonts use CP1252 and are not embedded, which is what the false argument
            // selects.
            baseFontMedium = BaseFont.createFont("assets/fonts/Roboto-Medium.ttf", BaseFont.CP1252, false);

            addMetadata();
            // The writer's direct content. Charts are drawn on it by coordinates, independent of
            // the flow of paragraphs and tables added to the document.
            PdfContentByte canvas = _currentWriter.getDirectContent();

            // Sections come in the order the result stores them; chart order on the pages follows
            // this order.
            this.sections = this.result.getSections();

            // get documentationTypes for sections
            ArrayList<Integer> documentations = new ArrayList<Integer>();
            for (int i = 0; i < sections.length; i++) {
                // Built in section order so that each type's position matches its section's index.
                documentations.add(sections[i].getDocumentation());
            }
            this.documentations = documentations;

            if (sections != null) {
                // Get start month and year
                Calendar sinceDate = Calendar.getInstance();
                // Start and end are in seconds since the epoch. The cast to long comes before the
                // multiply by 1000, so the millisecond value cannot overflow int. Month and year
                // come from the default time zone, the same one getFilteredData's Date getters
                // use.
                sinceDate.setTimeInMillis(((long) result.getStartsOn() * 1000));
                int startMonth = sinceDate.get(Calendar.MONTH);
                int startYear = sinceDate.get(Calendar.YEAR);

                // Get end month and year
                Calendar untilDate = Calendar.getInstance();
                untilDate.setTimeInMillis(((long) result.getEndsOn() * 1000));
                int endMonth = untilDate.get(Calendar.MONTH);
                int endYear = untilDate.get(Calendar.YEAR);

                // Range to show number of whole months
                for (int month = startMonth, year = startYear; month <= endMonth || year < endYear; month++){

                    // The loop goes on while the month has not passed the end month or the year is
                    // still before the end year, and month 12 is wrapped here at the top of the
                    // body. Example: start month 10 of year Y and end month 1 of year Y+1 give
                    // 10/Y, 11/Y, 0/Y+1 and 1/Y+1. The test with month 12 still passes because the
                    // year is below the end year, and this wrap turns it into 0/Y+1. The next test
                    // with month 2 and year Y+1 ends the loop.
                    if (month >= 12) {
                        month = 0;
                        year++;
                    }

                    // If at least one of these is defined, the graphs start on a new page
                    if(documentations.contains(ContainerAnalysis.DocumentationPain) ||
                            documentations.contains(ContainerAnalysis.DocumentationHealth) ||
                            documentations.contains(ContainerAnalysis.DocumentationSleep) ||
                            documentations.contains(ContainerAnalysis.DocumentationStool) ||
                            documentations.contains(ContainerAnalysis.DocumentationWeight) ||
                            documentations.contains(ContainerAnalysis.DocumentationDrink)) {

                        // Each month's charts begin on a fresh page with that month's header.
                        this.newPage(month,year);
                        // absentSectionCount counts sections skipped so far, so i -
                        // absentSectionCount is the number of charts placed before this one.
                        // sectionsOnPage is the slot, 0 to 3, that the next chart takes.
                        int absentSectionCount = 0;
                        int sectionsOnPage = 0;

                        // Example: if sections 0 to 5 all have data, sections 0 to 3 fill slots 0
                        // to 3, and section 4 (4 - 0 = 4) starts a new page in slot 0. If section
                        // 2 has no data, absent becomes 1 and sections 3 and 4 take slots 2 and 3.
                        // Section 5 then gives 5 - 1 = 4 and starts the new page.
                        for (int i = 0; i < sections.length; i++) {

                            // Always 4 sections per page; a page that has no section yet is not
                            // broken again when the section after a break has no data.
                            if ((i - absentSectionCount) > 1 && (i - absentSectionCount) % 4 == 0 && sectionsOnPage > 0) {
                                // New Page when more than 4 sections
                                this.newPage(month, year);

                                // Reset section
                                sectionsOnPage = 0;

                            }
                            // Draw Canvas if data is not null and the maxValue is not 0
                            if (sections[i].getData() != null && sections[i].getMaxValue() != 0){
                                // Get filtered data
                                ContainerAnalysisResultDay[] filteredData;

                                // Only the entries that fall in the month being drawn reach the
                                // chart.
                                filteredData = getFilteredData(i, month, year);

                                // The slot number sets the vertical position of the chart. The
                                // canvas returned is the same direct-content object that was
                                // passed in.
                                canvas = createViewForSection(canvas, sections[i], sectionsOnPage, filteredData, month, pageWidth);
                            } else {
                                // The decrement cancels the increment below, so a skipped section
                                // takes no slot on the page.
                                absentSectionCount++;
                                sectionsOnPage--;
                            }
                            // Moves to the next slot. A section that reached createViewForSection
                            // counts here even when nothing was drawn for it, as with a notes
                            // section.
                            sectionsOnPage++;
                        } // for sections
                    }

                    // Tables are added unless the only section is a notes section; with no
                    // sections they are skipped as well. Each table gets its own page, whose
                    // header is written by newPage before the table is added beneath it.
                    if (sections.length > 1 || (sections.length > 0 && sections[0].getDocumentation() != ContainerAnalysis.DocumentationNotes)) {
                        // Add new pages for the tables
                        this.newPage(month, year);
                        // addTableOne and addTableTwo build complete tables for the month; adding
                        // them to the document places them below the header paragraphs.
                        _currentDocument.add(addTableOne(month,year));
                        this.newPage(month,year);
                        _currentDocument.add(addTableTwo(month,year));
                    }

                    // The notes table is added only when a notes section exists. addTableNotes
                    // depends on this because it finds that section with indexOf.
                    if(documentations.contains(ContainerAnalysis.DocumentationNotes)) {
                        this.newPage(month,year);
                        _currentDocument.add(addTableNotes(month,year));
                    }
                } // for months
            } // if sections != null


            // Closing finishes the file, which has to happen before the viewer reads it.
            _currentDocument.close();


            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Uri.fromFile gives a file-scheme Uri for the cached PDF, typed as application/pdf so
            // that an app that views PDFs is chosen.
            intent.setDataAndType(Uri.fromFile(pdf), "application/pdf");
            // With NO_HISTORY the viewer activity is not kept on the back stack once the user
            // leaves it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            getContext().startActivity(intent);
        } catch (Exception e) {
            // Errors are only printed, so the caller gets no signal that the export failed.
            e.printStackTrace();
        }
    }

    /**
     * Returns the entries of the section whose month and year equal the given zero-based month
     * and year, in their stored order. Date.getMonth() counts from 0 like Calendar.MONTH, and
     * Date.getYear() counts from 1900; both use the default time zone.
     */
    private ContainerAnalysisResultDay[] getFilteredData(int sectionIndex, int month, int year) {
        // Matching entries are collected in a list in stored order, then copied into an array of
        // exactly the right size.
        List<ContainerAnalysisResultDay> array = new ArrayList<ContainerAnalysisResultDay>();
        ContainerAnalysisResultDay[] data = sections[sectionIndex].getData();
        // A section without data yields an empty array instead of failing in the loop.
        data = (data != null ? data : new ContainerAnalysisResultDay[0]);

        for (ContainerAnalysisResultDay entry : data) {
            Date date =  entry.getDate();
            // Example: an entry dated in the third month of year Y matches month 2 and year Y.
            // getMonth() gives 2, and getYear() gives Y - 1900, to which 1900 is added back.
            if(date.getMonth() == month && date.getYear() + 1900 == year){
                array.add(entry);
            }
        }

        // toArray fills the array it is given when it is large enough, which the exact size
        // ensures.
        data = new ContainerAnalysisResultDay[array.size()];
        data = array.toArray(data);
        return data;
    }

    /**
     * Starts a new page and writes the two-part header on it: the export title on the left and the
     * month and year on the right. A failure is printed and leaves the page with a partial header
     * or none.
     */
    private void newPage(int month, int year) {
        try {
            // Create new page with new size
            _currentDocument.newPage();

            // Header includes new page title and date. Color is black.
            Font fontPageHeader = new Font(this.baseFontLight);
            // The header font has no colour set, so it stays the default black.
            fontPageHeader.setSize(fontSizePageHeader);

            // Page title
            String pageTitle = this.getContext().getResources().getString(R.string.AnalysisExportTitle);
            // result.getText() must not be null. When it is not empty, it is appended to the title
            // after a colon; otherwise the plain title is used.
            if (result.getText().length() != 0) {
                pageTitle = this.getContext().getResources().getString(R.string.AnalysisExportTitle) + ": " + result.getText();
            }

            Paragraph docTitle;
            docTitle = new Paragraph(pageTitle, fontPageHeader);
            docTitle.setAlignment(Element.ALIGN_LEFT);
            _currentDocument.add(docTitle);

            // get month name and year as period to String with format
            String monthName = new DateFormatSymbols().getMonths()[month];
            String monthAndYear = monthName + " " + year;
            // The string resource is used as a format pattern, with the month name and year as its
            // single argument.
            String periodText = String.format(getContext().getResources().getString(R.string.AnalysisExportPeriod), monthAndYear);

            // create paragraph object
            Paragraph period = new Paragraph(periodText, fontPageHeader);
            period.setAlignment(Element.ALIGN_RIGHT);
            // The negative spacing pulls the right-aligned period up onto the line of the
            // left-aligned title. The 25 points after it leave room before the charts or table.
            period.setSpacingBefore(-15);
            period.setSpacingAfter(25);
            _currentDocument.add(period);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Draws one section's bar chart for one month in the given slot (0 to 3) of the current page.
     * The chart has a title, a rounded frame, a y axis with value labels and grid lines, day ticks
     * and day numbers along the bottom, one bar per day with a positive value, and an X for each
     * day without a value. Positions are computed top-down and converted with heightPdf - y when
     * drawn. A notes section draws nothing, and the canvas is returned for the caller to keep.
     */
    private PdfContentByte createViewForSection(PdfContentByte canvas, ContainerAnalysisResultSection section, int sectionNumber, ContainerAnalysisResultDay[] filteredData, int month, float pageWidth)
            throws DocumentException, IOException {
        // Notes have no graph
        if(section.getDocumentation() != ContainerAnalysis.DocumentationNotes) {
            // Padding Settings for Section view
            float viewWidth = pageWidth - sectionPadding * 2;
            // sectionOffset is the width given to axis and day label frames; addLabel places text
            // by x and y only.
            float sectionOffset = 70;
            float labelHeight = sectionPadding;
            // A 150-point frame plus a 38-point gap makes each slot 188 points tall.
            float sectionHeight = 150;
            float lineWidth = 2;
            float axisWidthLong = 1;
            float axisWidthShort = 1;

            // Color Settings
            BaseColor dateLabelColor = new BaseColor(146,146,146,255);
            BaseColor dateAxisColor = new BaseColor(196,196,196,255);
            BaseColor sectionColor = new BaseColor(getTitleColorForDocumentation(section.getDocumentation()));

            int dayCount = filteredData.length;
            // The frame width is split evenly across the month's days. With no days the float
            // division gives infinity, and the cap below turns it into 60.
            float dayWidth = viewWidth / dayCount;

            // Max width for one day
            if (dayWidth > 60) {
                // The cap keeps bars narrow when only a few days are shown.
                dayWidth = 60;
            }

            // Bar width for one day
            float dayPadding = dayWidth / 3;

            // Top of the slot, measured from the page top: slot 0 starts at 48 and slot 3 at 48 +
            // 3 * 188 = 612.
            float y = this.PagePaddingTopBottom + (sectionPadding + sectionHeight) * sectionNumber;

            // Section Label
            float width = pageWidth;
            float left = sectionPadding;
            // 842 points for A4. Every page y below is this height minus a top-down value.
            float heightPdf = _currentDocument.getPageSize().getHeight();

            LRect labelFrame = new LRect(left, y, (int)width, labelHeight);
            String sectionName = getNameForDocumentation(section.getDocumentation());
            // The title uses the medium font at 12 points. addLabel puts its baseline at the
            // bottom of the frame, which is 842 - 48 - 38 = 756 for slot 0.
            addLabel(sectionName, labelFrame, baseFontMedium, fontSizeSectionLabel);

            // The frame starts 50 points below the slot top, leaving room for the title.
            y = y + 50;

            // Set StrokeColor to section color for border
            canvas.setColorStroke(sectionColor);
            // The frame is stroked in the section colour with radius 10. Its bottom edge is at
            // heightPdf - y - 150: 842 - 98 - 150 = 594 for slot 0, and 842 - 662 - 150 = 30 for
            // slot 3. This is why four slots fit on an A4 page.
            canvas.setLineWidth(axisWidthLong);


            // Border
            canvas.roundRectangle(left, heightPdf - y - sectionHeight, viewWidth, sectionHeight, 10);
            canvas.stroke();

            // Viewdata
            float viewHeight = sectionHeight - sectionPadding;



            // The plot is 150 - 38 = 112 points tall. This step and the y + sectionHeight below
            // leave y at slot top + 50 - 57 + 150 = slot top + 143, the top-down position of the x
            // axis (191 for slot 0).
            y = y - (sectionPadding + sectionPadding/2);


            // Starting at 1 keeps the scale above 0 when every value is 0 or the month has no
            // entries. stepSize is a tenth of the smaller of the largest value and the section
            // maximum, rounded up, and requiredMax rounds the largest value up to a whole number
            // of steps. Example: largest 45 and section maximum 100 give stepSize ceil(4.5) = 5
            // and requiredMax 45, labelled 0, 5, …, 45. Largest 7 and maximum 10 give stepSize 1
            // and requiredMax 7. Since requiredMax is never below the largest value, no bar rises
            // above the plot.
            double maxValueToDisplay = 1;
            // Maxvalue of entries
            for (ContainerAnalysisResultDay entry : filteredData) {
                maxValueToDisplay = Math.max(maxValueToDisplay, entry.getValue());
            }

            // Number of steps on the axis
            double stepCount = 10;

            // Step size of to display on axis
            double stepSize = Math.ceil(Math.min(maxValueToDisplay, section.getMaxValue()) / stepCount);

            // Compute the requiredMax of axis
            int requiredMax = (int) (Math.ceil((double)maxValueToDisplay / stepSize) * (double)stepSize);


            // Left headlines
            y = y + sectionHeight;

            // Starting point for drawing
            float yPos = y+lineWidth;

            // Add label to axis starting with 0 and steps with stepSize.
            for (int i = 0; i <= requiredMax; i += stepSize) {
                // Value labels run from the x axis upward, each placed by its top-down y, which
                // addLabel converts. For slot 0 the label for 0 has its baseline at 842 - 193 - 38
                // = 611.
                LRect rect = new LRect( left + sectionPadding / 2,yPos,sectionOffset,labelHeight);
                addLabel("" + i, rect, baseFontMedium, FontSizeGraph);
                // Moves one step up. With requiredMax 45 and stepSize 5 this is 112 / 9 ≈ 12.4
                // points. The int i += stepSize in the loop compiles because compound assignment
                // casts the double sum back to int.
                yPos -= viewHeight / (requiredMax / stepSize);
            }

            // With the defaults axisLeft is 75, and axisRight stops one bar width short of the
            // frame's right edge (about 551.4 for 31 days). axisBottomY is the page y of the x
            // axis, about 613.7 for slot 0, and every bar starts from it.
            float axisLeft = left + sectionPadding - lineWidth / 2;
            float axisRight = left + viewWidth - dayPadding;
            float axisBottomY = heightPdf - y - sectionPadding + (lineWidth / 3);
            // yOffset is reused below, first for grid line positions and then for the top-down y
            // of the day labels.
            float yOffset = 0;


            // Draw Axis
            canvas.setLineWidth(axisWidthLong);
            // Page y of the grid line for value 0: 842 - 38 - 191 - 0.5 + 1 = 613.5 for slot 0.
            yPos = heightPdf - sectionPadding - y - (lineWidth - axisWidthLong) / 2 + lineWidth / 2;
            // Grid lines come every half step, so there are about twice as many lines as value
            // labels. The line at 0 is the darker x axis and the others are lighter. The top line
            // sits 112 points above the bottom one, inside the frame.
            for (float i = 0; i <= requiredMax; i += stepSize / 2) {
                yOffset = yPos + (i * viewHeight / requiredMax);
                if (i == 0) {
                    canvas.setColorStroke(dateLabelColor);
                } else {
                    canvas.setColorStroke(dateAxisColor);
                }

                canvas.moveTo(axisLeft, yOffset);
                canvas.lineTo(axisRight, yOffset);
                canvas.stroke();

                yOffset -= lineWidth/2;
                canvas.setColorStroke(dateLabelColor);
                // A 2 by 2 point mark on the y axis at each grid line, in the label colour.
                canvas.rectangle(left + sectionPadding - lineWidth / 2, yOffset, lineWidth, lineWidth);
                canvas.stroke();
            }

            canvas.setColorStroke(dateLabelColor);
            canvas.setLineWidth(axisWidthShort);
            // The vertical y axis at x = 76 runs from page y 613 up to 727 for slot 0, covering
            // the plot height.
            canvas.moveTo(sectionPadding + left,heightPdf - y - sectionPadding);
            float contentWidth = axisRight - axisLeft;
            float contentHeight = viewHeight;
            canvas.lineTo(sectionPadding + left,heightPdf - y - sectionPadding * 2 + sectionHeight + lineWidth);
            canvas.stroke();

            // The plot width is split into dayCount + 1 steps. For 31 days with the defaults,
            // 476.4 / 32 ≈ 14.9 points per step.
            double step = contentWidth  / (dayCount + 1.0);
            // Day labels sit 38 / 3 points below the axis, top-down: 191 + 12.7 ≈ 203.7, or page y
            // 842 - 203.7 - 38 ≈ 600 for slot 0.
            yOffset = y + sectionPadding / 3;
            // Lowered by half a line width so that the tick squares sit on the axis line.
            yPos = yPos - lineWidth/2;

            // Draw x axis with days

            for(int i=0;i<dayCount;i++) {
                canvas.setColorStroke(dateLabelColor);
                canvas.setLineWidth(axisWidthShort);
                // The tick for day i is drawn (i + 1) steps from axisLeft, at the right edge of
                // that day's column.
                canvas.rectangle((float)(axisLeft + ((i + 1) * step)), yPos, lineWidth, lineWidth);
                canvas.stroke();

                // Get Date from data
                Calendar c = Calendar.getInstance();
                // The day of month comes from the entry's own date, so gaps in the data show as
                // missing numbers rather than shifted ones.
                c.setTime(filteredData[i].getDate());

                // The centre of day i's column is (i + 0.5) steps from axisLeft. The - 1 moves the
                // label start slightly left of that centre.
                float dayXBase = (float)(axisLeft + (i * step) + step / 2) - 1;
                float dayXPos = dayXBase;

                // Shift two-digit days of month to the left
                if(c.get(Calendar.DAY_OF_MONTH) > 9){
                    // Two-digit numbers are wider, so they move 2 more points left to stay roughly
                    // centred.
                    dayXPos = dayXPos - 2;
                }

                LRect labelRect = new LRect( dayXPos, yOffset, sectionOffset, sectionPadding);
                addLabel("" + c.get(Calendar.DAY_OF_MONTH), labelRect, baseFontMedium, FontSizeGraph);


                ContainerAnalysisResultDay day = filteredData[i];
                // Days with a value of 0 or less get no bar. Days without a value get an X
                // instead.
                if(day.getHasValue()) {
                    if(day.getValue() > 0) {

                        // The value is scaled against requiredMax over the 112-point plot: a value
                        // of 30 with requiredMax 45 gives 74.7 points.
                        float height = (float) (contentHeight * day.getValue() / requiredMax);
                        canvas.setColorStroke(sectionColor);
                        // The bar is a vertical line stroked with width dayPadding, so its width
                        // follows the day width.
                        canvas.setLineWidth(dayPadding);
                        // The bar sits a sixth of its width to the right of the column centre.
                        float dayXPos2 = (float) (axisLeft + (i * step) + step / 2) + (dayPadding / 6);
                        float dayYPos2 = axisBottomY + axisWidthShort / 3;
                        canvas.moveTo(dayXPos2,dayYPos2);
                        canvas.lineTo(dayXPos2,dayYPos2 + height);
                        canvas.stroke();
                    }

                }
                else {
                    // Mark days without value
                    LRect labelRect2 = new LRect( dayXBase, y - sectionPadding / 8, sectionOffset, sectionPadding);
                   // A 6-point X at the column centre. Its baseline is at page y 842 - (191 -
                   // 4.75) - 38 ≈ 617.8 for slot 0, just above the axis.
                   addLabel("X", labelRect2, baseFontMedium, FontSizeGraph - 2);
                }
            }

            // The same canvas object comes back; all drawing went directly into it.
            return canvas;
        } else {
            // Notes have no chart, but the caller still counts the slot as used.
            return canvas;
        }
    }

    /**
     * Maps a documentation type to the Android ARGB colour used for its chart frame and bars. Most
     * of these RGB values reappear as header colours in the tables. Drink, weight and missed days
     * share one grey, and any type not listed gets the same purple as SymptomsOther.
     */
    private int getTitleColorForDocumentation(int documentationType){
        int color;
        switch (documentationType) {
            case ContainerAnalysis.DocumentationHealth:
                color = Color.argb(255, 0, 173, 206);
                break;
            case ContainerAnalysis.DocumentationPain:
                color = Color.argb(255, 233, 75, 79);
                break;
            case ContainerAnalysis.DocumentationStool:
                color =  Color.argb(255, 247, 164, 45);
                break;
            case ContainerAnalysis.DocumentationSleep:
                color =  Color.argb(255, 135, 201, 119);
                break;
            case ContainerAnalysis.DocumentationDrink:
                color =  Color.argb(255, 142, 142, 142);
                break;
            case ContainerAnalysis.DocumentationWeight:
                color = Color.argb(255, 142, 142, 142);
                break;
            case ContainerAnalysis.DocumentationEatingHabbits:
                color =  Color.argb(255, 36, 211, 57);
                break;
            case ContainerAnalysis.DocumentationMissedDays:
                color = Color.argb(255, 142, 142, 142);
                break;
            case ContainerAnalysis.DocumentationSymptoms:
                color =  Color.argb(255, 173, 178, 105);
                break;
            case ContainerAnalysis.DocumentationNonTaking:
                color =  Color.argb(255, 150, 137, 168);
                break;
            case ContainerAnalysis.DocumentationSymptomsOther:
                color =  Color.argb(255, 135, 71, 180);
                break;
            default:
                color =  Color.argb(255, 135, 71, 180);
                break;

        }

        return color;
    }

    /**
     * Gives the localized chart title for a documentation type, read from string resources. Types
     * not listed, such as notes, get an empty title.
     */
    private String getNameForDocumentation(int documentationType)
    {
        String  name;
        switch (documentationType){
            case ContainerAnalysis.DocumentationHealth:
                name = this.getContext().getString(R.string.AnalysisHealth);
                break;
            case ContainerAnalysis.DocumentationPain:
                name = this.getContext().getString(R.string.AnalysisPain);
                break;
            case ContainerAnalysis.DocumentationStool:
                name = this.getContext().getString(R.string.AnalysisStool);
                break;
            case ContainerAnalysis.DocumentationSleep:
                name = this.getContext().getString(R.string.AnalysisSleep);
                break;
            case ContainerAnalysis.DocumentationWeight:
                name = this.getContext().getString(R.string.AnalysisWeight);
                break;
            case ContainerAnalysis.DocumentationDrink:
                name = this.getContext().getString(R.string.AnalysisDrink);
                break;
            case ContainerAnalysis.DocumentationEatingHabbits:
                name = this.getContext().getString(R.string.AnalysisEatingHabbits);
                break;
            case ContainerAnalysis.DocumentationMissedDays:
                name = this.getContext().getString(R.string.AnalysisAbsentDays);
                break;
            case ContainerAnalysis.DocumentationSymptoms:
                name = this.getContext().getString(R.string.AnalysisSymptoms);
                break;
            case ContainerAnalysis.DocumentationNonTaking:
                name = this.getContext().getString(R.string.AnalysisNonTaking);
                break;
            case ContainerAnalysis.DocumentationSymptomsOther:
                name = this.getContext().getString(R.string.AnalysisSymptomsOther);
                break;
            default:
                name = "";
                break;

        }

        return name;
    }

    /**
     * Shortcut that draws the label left-aligned.
     */
    private void addLabel (String text, LRect frame, BaseFont baseFont, int fontSize) throws DocumentException, IOException {
        addLabel(text, frame, baseFont, fontSize, Element.ALIGN_LEFT);
    }

    /**
     * Draws one line of text at the frame's left x, with its baseline at the frame's bottom edge
     * in page coordinates. convertFrame overwrites the frame's y, so each call needs its own
     * LRect; the frame's width does not affect placement.
     */
    private void addLabel (String text, LRect frame, BaseFont baseFont, int fontSize, int textAlign) throws DocumentException, IOException {

        // Convert frame to pdf specific frame
        LRect convertedFrame = convertFrame(frame);

        // This is the same direct-content canvas the charts draw on. saveState and restoreState
        // around the text block keep the font set here from affecting later drawing.
        PdfContentByte canvas = _currentWriter.getDirectContent();
        canvas.saveState();
        canvas.beginText();
        canvas.setFontAndSize(baseFont, fontSize);
        canvas.showTextAligned(textAlign, text, convertedFrame.x, convertedFrame.y, 0);
        canvas.endText();
        canvas.restoreState();
    }

    /**
     * Builds the first data table for one month: one row per day of the first section, with 19
     * columns for health, pain, eating habits, stool and missed days, followed by a footnote
     * image. Each section's filtered entries are indexed by the row number. This assumes every
     * section lists the same days in the same order as section 0.
     */
    private PdfPTable addTableOne(int month,int year) throws DocumentException, MalformedURLException, Resources.NotFoundException, IOException {

        PdfPTable table = new PdfPTable(19);
        // These are relative column widths. The second call stretches the table to the full text
        // width, so only their ratios matter.
        table.setWidthPercentage(new float[]{40, 70, 30, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 30, 20, 20, 20, 20, 20}, new Rectangle(PageSize.A4));
        table.setWidthPercentage(100);

        // Table Header
        Font headerFont = new Font();
        headerFont.setSize(8);
        headerFont.setColor(BaseColor.WHITE);

        // Header row: the group cells' colspans 1 + 1 + 5 + 6 + 4 + 2 add up to the 19 columns.
        PdfPCell cellDate = new PdfPCell(new Phrase("Datum", headerFont));
        cellDate.setColspan(1);
        cellDate.setFixedHeight(20f);
        cellDate.setBackgroundColor(new BaseColor(0, 56, 105));
        cellDate.setBorder(PdfPCell.NO_BORDER);
        cellDate.setBorderWidthRight(2f);
        cellDate.setBorderColorRight(new BaseColor(180,180,180));
        cellDate.setVerticalAlignment(Element.ALIGN_BOTTOM);
        cellDate.setPaddingBottom(5);
        cellDate.setPaddingLeft(5);

        table.addCell(cellDate);

        PdfPCell cellHealth = new PdfPCell(new Phrase("Allgemeinbefinden", headerFont));
        cellHealth.setColspan(1);
        cellHealth.setFixedHeight(20f);
        cellHealth.setBackgroundColor(new BaseColor(0, 173, 206));
        cellHealth.setBorder(PdfPCell.NO_BORDER);
        cellHealth.setBorderWidthRight(2f);
        cellHealth.setBorderColorRight(new BaseColor(180,180,180));
        cellHealth.setVerticalAlignment(Element.ALIGN_BOTTOM);;
        cellHealth.setPaddingBottom(5);
        cellHealth.setPaddingLeft(5);

        table.addCell(cellHealth);

        PdfPCell cellPain = new PdfPCell(new Phrase("Schmerzen", headerFont));
        cellPain.setColspan(5);
        cellPain.setFixedHeight(20f);
        cellPain.setBackgroundColor(new BaseColor(233, 75, 79));
        cellPain.setBorder(PdfPCell.NO_BORDER);
        cellPain.setBorderWidthRight(2f);
        cellPain.setBorderColorRight(new BaseColor(180,180,180));
        cellPain.setVerticalAlignment(Element.ALIGN_BOTTOM);;
        cellPain.setPaddingBottom(5);
        cellPain.setPaddingLeft(5);

        table.addCell(cellPain);

        PdfPCell cellHabbits = new PdfPCell(new Phrase("Essgewohnheiten", headerFont));
        cellHabbits.setColspan(6);
        cellHabbits.setFixedHeight(20f);
        cellHabbits.setBackgroundColor(new BaseColor(36, 211, 57));
        cellHabbits.setBorder(PdfPCell.NO_BORDER);
        cellHabbits.setBorderWidthRight(2f);
        cellHabbits.setBorderColorRight(new BaseColor(180,180,180));
        cellHabbits.setVerticalAlignment(Element.ALIGN_BOTTOM);;
        cellHabbits.setPaddingBottom(5);
        cellHabbits.setPaddingLeft(5);

        table.addCell(cellHabbits);

        PdfPCell cellStool = new PdfPCell(new Phrase("Stuhlgang", headerFont));
        cellStool.setColspan(4);
        cellStool.setFixedHeight(20f);
        cellStool.setBackgroundColor(new BaseColor(247, 164, 45));
        cellStool.setBorder(PdfPCell.NO_BORDER);
        cellStool.setBorderWidthRight(2f);
        cellStool.setBorderColorRight(new BaseColor(180,180,180));
        cellStool.setVerticalAlignment(Element.ALIGN_BOTTOM);;
        cellStool.setPaddingBottom(5);
        cellStool.setPaddingLeft(5);

        table.addCell(cellStool);

        PdfPCell cellTruant = new PdfPCell(new Phrase("Fehltage", headerFont));
        cellTruant.setColspan(2);
        cellTruant.setFixedHeight(20f);
        cellTruant.setBackgroundColor(new BaseColor(142, 142, 142));
        cellTruant.setVerticalAlignment(Element.ALIGN_BOTTOM);;
        cellTruant.setPaddingBottom(5);
        cellTruant.setPaddingLeft(5);
        // The last group cell gets no right border width, so the row ends without a divider.
        cellTruant.setBorder(PdfPCell.NO_BORDER);

        table.addCell(cellTruant);

        // Table Titles
        Font fontTitles = new Font();
        fontTitles.setSize(8);
        fontTitles.setColor(BaseColor.BLACK);

        // Second header row: the empty cell for the date column plus these 18 titles fill the 19
        // columns. Titles starting with "icon" are asset file names drawn as images; the rest are
        // shown as text.
        String[] titles = {"Level", "Level", "icon_morning.png", "icon_midday.png", "icon_evening.png", "icon_night.png", "A", "Sc", "Se", "Un", "Ho", "So", "Anzahl", "n", "b", "u", "icon_absent50.png", "icon_absent100.png"};

        // Empty Cell in first column
        PdfPCell cellEmpty = new PdfPCell(new Phrase(""));
        cellEmpty.setBackgroundColor(new BaseColor(227, 227, 227));
        cellEmpty.setBorder(PdfPCell.NO_BORDER);
        cellEmpty.setBorderWidthRight(2f);
        cellEmpty.setBorderColorRight(new BaseColor(180,180,180));
        cellEmpty.setFixedHeight(20f);

        table.addCell(cellEmpty);

        PdfPCell cell;
        // index is the 1-based column of each title. It is incremented before use, so the first
        // title lands in column 2.
        int index = 1;
        for (String title : titles) {
            index++;
            if(title.startsWith("icon")){
                InputStream ims = getContext().getAssets().open(title);
                Bitmap bmp = BitmapFactory.decodeStream(ims);
                ims.close();
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // The asset is decoded and encoded again as PNG so that iText gets image bytes.
                // For PNG the quality argument does not change the output.
                bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
                Image image = Image.getInstance(stream.toByteArray());

                cell = new PdfPCell(image);
            }else {
                cell = new PdfPCell(new Phrase(title, fontTitles));
                cell.setVerticalAlignment(Element.ALIGN_BOTTOM);;
                cell.setPaddingBottom(5);
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            }
            cell.setBorder(PdfPCell.NO_BORDER);

            // Backgrounds by group: column 2 health, 3 to 7 pain, 8 to 13 eating habits, 14 to 17
            // stool, and the missed-day columns 18 and 19 grey.
            if (index == 2){
                cell.setBackgroundColor(new BaseColor(193, 228, 240));
            } else if (index == 3 | index == 4 | index == 5 | index == 6 | index == 7 ) {
                cell.setBackgroundColor(new BaseColor(249, 200, 191));
            } else if (index == 8 | index ==9 | index == 10 | index == 11 | index == 12 | index == 13) {
                cell.setBackgroundColor(new BaseColor(153, 255, 158));
            } else if (index ==14 | index ==15 | index ==16 | index ==17) {
                cell.setBackgroundColor(new BaseColor(254, 224, 188));
            }
            else {
                cell.setBackgroundColor(new BaseColor(227, 227, 227));
            }

            cell.setColspan(1);
            cell.setFixedHeight(20f);
            // Bold right border at the end of each group
            if(index == 1 | index == 2 | index == 7 | index == 13 | index == 17 | index == 19) {
                cell.setBorderWidthRight(2f);
                cell.setBorderColorRight(new BaseColor(180,180,180));
            } else {
                cell.setBorderWidthRight(1f);
                cell.setBorderColorRight(new BaseColor(180,180,180));
            }

            table.addCell(cell);
        }

        // Add table data
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yy");

        if(sections != null) {

            // For Table One, only the first section is needed to get the days (all have the same amount and date)
            // As days are counted independently of the month, we need to remove the days prior to the current month

            for(int i=0;i<getFilteredData(0, month, year).length;i++) {
                // The row date comes from section 0's entries for the month. The loop bound
                // filters the same data again on each pass.
                ContainerAnalysisResultDay[] filteredData = getFilteredData(0, month, year);
                cell = new PdfPCell(new Phrase(sdf.format(filteredData[i].getDate()), fontTitles));
                cell.setBorder(PdfPCell.NO_BORDER);
                cell.setBorderWidthRight(2f);
                cell.setBorderColorRight(new BaseColor(180,180,180));
                cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
                cell.setPaddingBottom(5);
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setFixedHeight(20f);
                // Odd rows are shaded grey, giving alternating stripes.
                if (i % 2 != 0){
                    cell.setBackgroundColor(new BaseColor(227, 227, 227));
                }

                table.addCell(cell);


                // The type list is rebuilt from sections for each row; its contents match the
                // documentations field.
                ArrayList<Integer> documentations = new ArrayList<Integer>();
                for (int u = 0; u < sections.length; u++) {
                    documentations.add(sections[u].getDocumentation());
                }

                // Allgemein = 1, Schmerz = 2, Stuhl = 4, Schlaf = 8, Gewicht = 16, Trinken = 32, Fehltage = 128
                // Allgemein L. Total
                if(documentations.contains(ContainerAnalysis.DocumentationHealth)) {
                    // indexOf picks the first section of this type. Its entry at row i is taken to
                    // be the same day as the row's date.
                    ContainerAnalysisResultDay[] sectionEntry = getFilteredData(documentations.indexOf(ContainerAnalysis.DocumentationHealth),month,year);
                    if (sectionEntry[i].getHasValue()) {
                        // The value is cast to int, so a fractional level such as 3.7 is shown as
                        // 3.
                        cell = new PdfPCell(new Phrase(String.valueOf((int) sectionEntry[i].getValue()), fontTitles));
                    } else {
                        cell = new PdfPCell(new Phrase(""));
                    }
                } else {
                    cell = new PdfPCell(new Phrase(""));
                }
                cell.setBorder(PdfPCell.NO_BORDER);
                cell.setFixedHeight(20f);
                cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
                cell.setPaddingBottom(5);
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setBorderWidthRight(2f);
                cell.setBorderColorRight(new BaseColor(180,180,180));
                // Odd rows use the darker tint of the group colour and even rows the lighter one.
                if (i % 2 != 0){
                    cell.setBackgroundColor(new BaseColor(193, 228, 240));
                } else {
                    cell.setBackgroundColor(new BaseColor(229, 244, 249));
                }
                table.addCell(cell);

                // Allgemein L. Pain Total
                if(documentations.contains(ContainerAnalysis.DocumentationPain)) {
                    ContainerAnalysisResultDay[] sectionEntry = getFilteredData(documentations.indexOf(ContainerAnalysis.DocumentationPain),month,year);
                    if (sectionEntry[i].getHasValue()) {
                        cell = new PdfPCell(new Phrase(String.valueOf((int) sectionEntry[i].getValue()), fontTitles));
                    } else {
                        cell = new PdfPCell(new Phrase(""));
                    }
                } else {
                    cell = new PdfPCell(new Phrase(""));
                }

                cell.setBorder(PdfPCell.NO_BORDER);
                cell.setFixedHeight(20f);
                cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
                cell.setPaddingBottom(5);
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setBorderWidthRight(1f);
                cell.setBorderColorRight(new BaseColor(180,180,180));
                if (i % 2 != 0){
                    cell.setBackgroundColor(new BaseColor(249, 200, 191));
                } else {
                    cell.setBackgroundColor(new BaseColor(253, 232, 228));
                }

                table.addCell(cell);

                // Allgemein L. Pain TimeOfDay Cells
                for (int t=4; t<=7; t++) {
                    if(documentations.contains(ContainerAnalysis.DocumentationPain)) {
                        ContainerAnalysisResultDay[] sectionEntry = getFilteredData(documentations.indexOf(ContainerAnalysis.DocumentationPain),month,year);
                        // The source is cast to ContainerPain whether or not the day has a value,
                        // so every entry of a pain section has to carry one.
                        ContainerPain pain = (ContainerPain) sectionEntry[i].getSource();
                        // Columns 4 to 7 each show X when their time-of-day bit is set in the
                        // mask. One entry can mark several times of day.
                        if (t == 4 && (pain.getTimeOfDay() & ContainerPain.TimeOfDay.Morning.getValue())== ContainerPain.TimeOfDay.Morning.getValue()) {
                            cell = new PdfPCell(new Phrase("X", fontTitles));
                        }else if (t == 5 && (pain.getTimeOfDay() & ContainerPain.TimeOfDay.Midday.getValue())== ContainerPain.TimeOfDay.Midday.getValue()) {
                            cell = new PdfPCell(new Phrase("X", fontTitles));
                        }else if (t == 6 && (pain.getTimeOfDay() & ContainerPain.TimeOfDay.Evening.getValue())== ContainerPain.TimeOfDay.Evening.getValue()) {
                            cell = new PdfPCell(new Phrase("X", fontTitles));
                        }else if (t == 7 && (pain.getTimeOfDay() & ContainerPain.TimeOfDay.Night.getValue())== ContainerPain.TimeOfDay.Night.getValue()) {
                            cell = new PdfPCell(new Phrase("X", fontTitles));
                        }else {
                            cell = new PdfPCell(new Phrase("", fontTitles));
                        }
                    } else {
                        cell = new PdfPCell(new Phrase(""));
                    }
                    cell.setBorder(PdfPCell.NO_BORDER);
                    cell.setFixedHeight(20f);
                    cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
                    cell.setPaddingBottom(5);
                    cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    cell.setBorderWidthRight(1f);
                    cell.setBorderColorRight(new BaseColor(180,180,180));
                    if (i % 2 != 0 ) {
                        cell.setBackgroundColor(new BaseColor(227, 227, 227));
                    }
                    // Right border of last Cell bold
                    if(t == 7) {
                        cell.setBorderWidthRight(2f);
                    }

                    table.addCell(cell);
                }

                // EssGewo. L. Reasons
                for (int f=8; f<=13; f++) {
                    if(documentations.contains(ContainerAnalysis.DocumentationEatingHabbits)) {
                        ContainerAnalysisResultDay[] sectionEntry = getFilteredData(documentations.indexOf(ContainerAnalysis.DocumentationEatingHabbits),month,year);
                        // Each entry's source is cast to ContainerEatingHabbits regardless of its
                        // value flag.
                        ContainerEatingHabbits eatingHabbits = (ContainerEatingHabbits) sectionEntry[i].getSource();

                        // Columns 8 to 12 test one reason bit each. Column 13 shows X whenever a
                        // free-text other reason is present.
                        if (f == 8 && (eatingHabbits.getReason() & ContainerEatingHabbits.EatingHabbitsReasons.Appetite.getValue()) == ContainerEatingHabbits.EatingHabbitsReasons.Appetite.getValue()){
                            cell = new PdfPCell(new Phrase("X", fontTitles));
                        } else if (f == 9 && (eatingHabbits.getReason() & ContainerEatingHabbits.EatingHabbitsReasons.Pain.getValue()) == ContainerEatingHabbits.EatingHabbitsReasons.Pain.getValue()){
                            cell = new PdfPCell(new Phrase("X", fontTitles));
                        } else if (f == 10 && (eatingHabbits.getReason() & ContainerEatingHabbits.EatingHabbitsReasons.Soul.getValue()) == ContainerEatingHabbits.EatingHabbitsReasons.Soul.getValue()){
                            cell = new PdfPCell(new Phrase("X", fontTitles));
                        } else if (f == 11 && (eatingHabbits.getReason() & ContainerEatingHabbits.EatingHabbitsReasons.Routine.getValue()) == ContainerEatingHabbits.EatingHabbitsReasons.Routine.getValue()){
                            cell = new PdfPCell(new Phrase("X", fontTitles));
                        } else if (f == 12 && (eatingHabbits.getReason() & ContainerEatingHabbits.EatingHabbitsReasons.Sickness.getValue()) == ContainerEatingHabbits.EatingHabbitsReasons.Sickness.getValue()){
                            cell = new PdfPCell(new Phrase("X", fontTitles));
                        } else if (f == 13 && eatingHabbits.getReasonOther() != null){
                            cell = new PdfPCell(new Phrase("X", fontTitles));
                        } else {
                            cell = new PdfPCell(new Phrase("", fontTitles));
                        }
                    } else {
                        cell = new PdfPCell(new Phrase(""));
                    }

                    cell.setBorder(PdfPCell.NO_BORDER);
                    cell.setFixedHeight(20f);
                    cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
                    cell.setPaddingBottom(5);
                    cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    cell.setBorderWidthRight(1f);
                    cell.setBorderColorRight(new BaseColor(180,180,180));
                    if (i % 2 != 0 ) {
                        cell.setBackgroundColor(new BaseColor(227, 227, 227));
                    }
                    // Right border of last Cell bold
                    if(f == 13) {
                        cell.setBorderWidthRight(2f);
                    }

                    table.addCell(cell);
                }

                // Stuhlgang L. Stool
                if(documentations.contains(ContainerAnalysis.DocumentationStool)) {
                    ContainerAnalysisResultDay[] sectionEntry = getFilteredData(documentations.indexOf(ContainerAnalysis.DocumentationStool),month,year);

                    // Stool count, cast to int like the other level columns.
                    if (sectionEntry[i].getHasValue()) {
                        cell = new PdfPCell(new Phrase(String.valueOf((int) sectionEntry[i].getValue()), fontTitles));
                    } else {
                        cell = new PdfPCell(new Phrase(""));
                    }
                } else {
                    cell = new PdfPCell(new Phrase(""));
                }

                cell.setBorder(PdfPCell.NO_BORDER);
                cell.setFixedHeight(20f);
                cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
                cell.setPaddingBottom(5);
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setBorderWidthRight(1f);
                cell.setBorderColorRight(new BaseColor(180,180,180));
                if (i % 2 != 0){
                    cell.setBackgroundColor(new BaseColor(254, 224, 188));

                } else {
                    cell.setBackgroundColor(new BaseColor(255, 242, 227));
                }
                table.addCell(cell);

                // Stuhlgang L. Night, Bloody, Unformed
                for (int s=15; s<=17; s++) {
                    if(documentations.contains(ContainerAnalysis.DocumentationStool)) {
                        ContainerAnalysisResultDay[] sectionEntry = getFilteredData(documentations.indexOf(ContainerAnalysis.DocumentationStool),month,year);

                        // Night, bloody and unformed counts are shown only for days with a value.
                        // For columns 15 to 17, exactly one of the three ifs assigns the cell.
                        if (sectionEntry[i].getHasValue()) {
                            ContainerStool stool = (ContainerStool) sectionEntry[i].getSource();
                            if (s == 15) {
                                cell = new PdfPCell(new Phrase(String.valueOf(stool.getNight()), fontTitles));
                            }
                            if (s == 16) {
                                cell = new PdfPCell(new Phrase(String.valueOf(stool.getBloody()), fontTitles));
                            }
                            if (s == 17) {
                                cell = new PdfPCell(new Phrase(String.valueOf(stool.getUnformed()), fontTitles));
                            }
                        } else {
                            cell = new PdfPCell(new Phrase(""));
                        }
                    } else {
                        cell = new PdfPCell(new Phrase(""));
                    }
                    cell.setBorder(PdfPCell.NO_BORDER);
                    cell.setFixedHeight(20f);
                    cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
                    cell.setPaddingBottom(5);
                    cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    cell.setBorderWidthRight(1f);
                    cell.setBorderColorRight(new BaseColor(180,180,180));
                    if (i % 2 != 0 ) {
                        cell.setBackgroundColor(new BaseColor(227, 227, 227));
                    }
                    // Right border of last Cell bold
                    if(s == 17) {
                        cell.setBorderWidthRight(2f);
                    }

                    table.addCell(cell);
                }

                // Fehltage
                for (int d=18; d<=19; d++) {
                    if(documentations.contains(ContainerAnalysis.DocumentationMissedDays)) {
                        ContainerAnalysisResultDay[] sectionEntry = getFilteredData(documentations.indexOf(ContainerAnalysis.DocumentationMissedDays),month,year);

                        // Missed-day entries are bounds-checked, so if that section has fewer
                        // entries than section 0, the remaining rows show blank cells.
                        if (i < sectionEntry.length) {
                            ContainerDate containerDate = (ContainerDate) sectionEntry[i].getSource();
                            // Column 18 marks a half missed day and column 19 a full one, each by
                            // its category bit.
                            if (d == 18 && (containerDate.getCategoryId() & ContainerDate.CategoryMissedDayHalf) == ContainerDate.CategoryMissedDayHalf){
                                cell = new PdfPCell(new Phrase("X", fontTitles));
                            } else if (d == 19 && (containerDate.getCategoryId() & ContainerDate.CategoryMissedDayFull) == ContainerDate.CategoryMissedDayFull) {
                                cell = new PdfPCell(new Phrase("X", fontTitles));
                            } else {
                                cell = new PdfPCell(new Phrase("", fontTitles));
                            }
                        } else {
                            cell = new PdfPCell(new Phrase("", fontTitles));
                        }
                    } else {
                        cell = new PdfPCell(new Phrase(""));
                    }

                    cell.setBorder(PdfPCell.NO_BORDER);
                    cell.setFixedHeight(20f);
                    cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
                    cell.setPaddingBottom(5);
                    cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    cell.setBorderWidthRight(1f);
                    cell.setBorderColorRight(new BaseColor(180,180,180));
                    if (i % 2 != 0) {
                        cell.setBackgroundColor(new BaseColor(227, 227, 227));
                    }
                    // Right border of last Cell bold
                    if(d == 19) {
                        cell.setBorderWidthRight(2f);
                    }

                    table.addCell(cell);
                }
            }
        }

        // Footer
        InputStream imageStream = getContext().getAssets().open("footnote_page1.png");
        final Bitmap bm = BitmapFactory.decodeStream(imageStream);
        imageStream.close();
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // For PNG the quality of 0 is ignored, so the image is encoded without loss.
        bm.compress(Bitmap.CompressFormat.PNG, 0, stream);
        Image image = Image.getInstance(stream.toByteArray());
        // scaleToFit keeps the aspect ratio while fitting the image within 500 by 200 points.
        image.scaleToFit(500,200);
        PdfPCell cellImage = new PdfPCell(image);
        // Spanning all 19 columns puts the footer in a row of its own.
        cellImage.setColspan(19);
        cellImage.setPaddingTop(20);
        cellImage.setHorizontalAlignment(Element.ALIGN_CENTER);
        cellImage.setBorder(PdfPCell.NO_BORDER);
        table.addCell(cellImage);

        // Do not create second table here as we need the new page method

        return table;
    }

    /**
     * Builds the second data table for one month, with 20 columns for symptoms, own symptoms,
     * sleep, non-taking, weight and drink, followed by a footnote image. Rows follow section 0's
     * days as in addTableOne. Sections are looked up through the documentations field.
     */
    private PdfPTable addTableTwo(int month, int year) throws DocumentException, MalformedURLException, Resources.NotFoundException, IOException {

        PdfPTable table = new PdfPTable(20);
        // Relative widths again; the wide eighth column holds the free-text own symptoms.
        table.setWidthPercentage(new float[]{40, 20, 20, 20, 20, 20, 20, 78, 30, 20, 20, 20, 20, 20, 20, 20, 20, 20, 36, 48}, new Rectangle(PageSize.A4));
        table.setWidthPercentage(100);

        // Table Header
        Font headerFont = new Font();
        headerFont.setSize(8);
        headerFont.setColor(BaseColor.WHITE);

        PdfPCell cellDate = new PdfPCell(new Phrase("Datum", headerFont));
        cellDate.setColspan(1);
        cellDate.setFixedHeight(20f);
        cellDate.setBackgroundColor(new BaseColor(0, 56, 105));
        cellDate.setBorder(PdfPCell.NO_BORDER);
        cellDate.setBorderWidthRight(2f);
        cellDate.setBorderColorRight(new BaseColor(180,180,180));
        cellDate.setVerticalAlignment(Element.ALIGN_BOTTOM);
        cellDate.setPaddingBottom(5);


        table.addCell(cellDate);

        // Header colspans 1 + 6 + 1 + 4 + 6 + 1 + 1 add up to the 20 columns.
        PdfPCell cellSymptoms = new PdfPCell(new Phrase("Weitere Symptome", headerFont));
        cellSymptoms.setColspan(6);
        cellSymptoms.setFixedHeight(20f);
        cellSymptoms.setBackgroundColor(new BaseColor(173, 178, 105));
        cellSymptoms.setBorder(PdfPCell.NO_BORDER);
        cellSymptoms.setBorderWidthRight(2f);
        cellSymptoms.setBorderColorRight(new BaseColor(180,180,180));
        cellSymptoms.setVerticalAlignment(Element.ALIGN_BOTTOM);;
        cellSymptoms.setPaddingBottom(5);

        table.addCell(cellSymptoms);

        PdfPCell cellOwnSymptoms = new PdfPCell(new Phrase("Eigene Symptome", headerFont));
        cellOwnSymptoms.setColspan(1);
        cellOwnSymptoms.setFixedHeight(20f);
        cellOwnSymptoms.setBackgroundColor(new BaseColor(135, 71, 180));
        cellOwnSymptoms.setBorder(PdfPCell.NO_BORDER);
        cellOwnSymptoms.setBorderWidthRight(2f);
        cellOwnSymptoms.setBorderColorRight(new BaseColor(180,180,180));
        cellOwnSymptoms.setVerticalAlignment(Element.ALIGN_BOTTOM);;
        cellOwnSymptoms.setPaddingBottom(5);

        table.addCell(cellOwnSymptoms);

        PdfPCell cellSleep = new PdfPCell(new Phrase("Schlaf", headerFont));
        cellSleep.setColspan(4);
        cellSleep.setFixedHeight(20f);
        cellSleep.setBackgroundColor(new BaseColor(135, 201, 119));
        cellSleep.setBorder(PdfPCell.NO_BORDER);
        cellSleep.setBorderWidthRight(2f);
        cellSleep.setBorderColorRight(new BaseColor(180,180,180));
        cellSleep.setVerticalAlignment(Element.ALIGN_BOTTOM);
        cellSleep.setPaddingBottom(5);


        table.addCell(cellSleep);

        PdfPCell cellIntakeFail = new PdfPCell(new Phrase("Nichteinnahme", headerFont));
        cellIntakeFail.setColspan(6);
        cellIntakeFail.setFixedHeight(20f);
        cellIntakeFail.setBackgroundColor(new BaseColor(150, 137, 163));
        cellIntakeFail.setBorder(PdfPCell.NO_BORDER);
        cellIntakeFail.setBorderWidthRight(2f);
        cellIntakeFail.setBorderColorRight(new BaseColor(180,180,180));
        cellIntakeFail.setVerticalAlignment(Element.ALIGN_BOTTOM);;
        cellIntakeFail.setPaddingBottom(5);


        table.addCell(cellIntakeFail);

        PdfPCell cellWeight = new PdfPCell(new Phrase("Gewicht", headerFont));
        cellWeight.setColspan(1);
        cellWeight.setFixedHeight(20f);
        cellWeight.setBackgroundColor(new BaseColor(142, 142, 142));
        cellWeight.setBorder(PdfPCell.NO_BORDER);
        cellWeight.setBorderWidthRight(2f);
        cellWeight.setBorderColorRight(new BaseColor(180,180,180));
        cellWeight.setVerticalAlignment(Element.ALIGN_BOTTOM);;
        cellWeight.setPaddingBottom(5);

        table.addCell(cellWeight);

        PdfPCell cellDrink = new PdfPCell(new Phrase("Trinkmenge", headerFont));
        cellDrink.setColspan(1);
        cellDrink.setFixedHeight(20f);
        cellDrink.setBackgroundColor(new BaseColor(142, 142, 142));
        cellDrink.setVerticalAlignment(Element.ALIGN_BOTTOM);;
        cellDrink.setPaddingBottom(5);
        cellDrink.setBorder(PdfPCell.NO_BORDER);

        table.addCell(cellDrink);

        // Table Titles
        Font fontTitles = new Font();
        fontTitles.setSize(8);
        fontTitles.setColor(BaseColor.BLACK);

        // With the empty date cell, these 19 titles fill the 20 columns. The empty title sits
        // above the own-symptoms column 8.
        String[] titles = {"G", "H", "Au", "F", "A", "So", "", "Level", "Wc", "Sc", "Se","V", "kl", "a", "Sv", "Zw", "So","kg","l"};

        // Empty Cell in first column
        PdfPCell cellEmpty = new PdfPCell(new Phrase(""));
        cellEmpty.setBackgroundColor(new BaseColor(227, 227, 227));
        cellEmpty.setBorder(PdfPCell.NO_BORDER);
        cellEmpty.setBorderWidthRight(2f);
        cellEmpty.setBorderColorRight(new BaseColor(180,180,180));
        cellEmpty.setFixedHeight(20f);

        table.addCell(cellEmpty);

        PdfPCell cell;
        int index = 1;
        for (String title : titles) {
            index++;

            cell = new PdfPCell(new Phrase(title, fontTitles));
            cell.setVerticalAlignment(Element.ALIGN_BOTTOM);;
            cell.setPaddingBottom(5);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);

            cell.setBorder(PdfPCell.NO_BORDER);

            // Backgrounds: columns 2 to 7 symptoms, 9 to 12 sleep, 13 to 18 non-taking; columns 8,
            // 19 and 20 are grey.
            if ((index == 2) | (index == 3) | (index == 4) | (index == 5) | (index == 6) | (index == 7)) {
                cell.setBackgroundColor(new BaseColor(237, 237, 169));
            } else if ((index ==9) | (index == 10) | (index == 11) | (index == 12)) {
                cell.setBackgroundColor(new BaseColor(169, 216, 156));
            } else if ((index ==13) | (index ==14) | (index ==15) | (index ==16) | (index ==17) | (index ==18)) {
                cell.setBackgroundColor(new BaseColor(207, 197, 221));
            }
            else {
                cell.setBackgroundColor(new BaseColor(227, 227, 227));
            }

            cell.setColspan(1);
            cell.setFixedHeight(20f);
            // Bold right border at the end of each group
            if((index == 1) | (index == 7) | (index == 8) | (index == 12) | (index == 18) | (index == 19) | (index == 20)) {
                cell.setBorderWidthRight(2f);
                cell.setBorderColorRight(new BaseColor(180,180,180));
            } else {
                cell.setBorderWidthRight(1f);
                cell.setBorderColorRight(new BaseColor(180,180,180));
            }

            table.addCell(cell);
        }

        // Add table data
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yy");

        if(sections != null){

            // For Table Two, only the first section is needed to get the days (all have the same amount and date)
            // As days are counted independently of the month, we need to remove the days prior to the current month

            for(int i=0;i<getFilteredData(0, month, year).length;i++) {
                ContainerAnalysisResultDay[] filteredData = getFilteredData(0, month, year);
                cell = new PdfPCell(new Phrase(sdf.format(filteredData[i].getDate()), fontTitles));
                cell.setBorder(PdfPCell.NO_BORDER);
                cell.setBorderWidthRight(2f);
                cell.setBorderColorRight(new BaseColor(180,180,180));;
                cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
                cell.setPaddingBottom(5);
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setFixedHeight(20f);
                if (i % 2 != 0){
                    cell.setBackgroundColor(new BaseColor(227, 227, 227));

                }

                table.addCell(cell);

                // Symptome L. SymptomeEntry
                for (int c=2; c<=7; c++) {
                    if(documentations.contains(ContainerAnalysis.DocumentationSymptoms)){
                        ContainerAnalysisResultDay[] sectionEntry = getFilteredData(documentations.indexOf(ContainerAnalysis.DocumentationSymptoms),month,year);

                        // The source is cast to ContainerSymptoms for every entry of a symptoms
                        // section.
                        ContainerSymptoms symptom = (ContainerSymptoms) sectionEntry[i].getSource();
                        // Columns 2 to 6 test one symptom bit each. Column 7 shows X when a
                        // free-text other symptom is present.
                        if (c == 2 && (symptom.getSymptom() & ContainerSymptoms.Symptom.Joint.getValue()) == ContainerSymptoms.Symptom.Joint.getValue()) {
                            cell = new PdfPCell(new Phrase("X", fontTitles));
                        }else if (c == 3 && (symptom.getSymptom() & ContainerSymptoms.Symptom.Skin.getValue()) == ContainerSymptoms.Symptom.Skin.getValue()) {
                            cell = new PdfPCell(new Phrase("X", fontTitles));
                        }else if (c == 4 && (symptom.getSymptom() & ContainerSymptoms.Symptom.Eyes.getValue()) == ContainerSymptoms.Symptom.Eyes.getValue()) {
                            cell = new PdfPCell(new Phrase("X", fontTitles));
                        }else if (c == 5 && (symptom.getSymptom() & ContainerSymptoms.Symptom.Fever.getValue()) == ContainerSymptoms.Symptom.Fever.getValue()) {
                            cell = new PdfPCell(new Phrase("X", fontTitles));
                        }else if (c == 6 && (symptom.getSymptom() & ContainerSymptoms.Symptom.Appetite.getValue()) == ContainerSymptoms.Symptom.Appetite.getValue()) {
                            cell = new PdfPCell(new Phrase("X", fontTitles));
                        }else if (c == 7 && symptom.getSymptomOther() != null) {
                            cell = new PdfPCell(new Phrase("X", fontTitles));
                        }else {
                            cell = new PdfPCell(new Phrase("", fontTitles));
                        }
                    } else {
                        cell = new PdfPCell(new Phrase(""));
                    }
                    cell.setBorder(PdfPCell.NO_BORDER);
                    cell.setFixedHeight(20f);
                    cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
                    cell.setPaddingBottom(5);
                    cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    cell.setBorderWidthRight(1f);
                    cell.setBorderColorRight(new BaseColor(180,180,180));
                    if (i % 2 != 0) {
                        cell.setBackgroundColor(new BaseColor(227, 227, 227));
                    }
                    // Right border of last Cell bold
                    if(c == 7) {
                        cell.setBorderWidthRight(2f);
                    }

                    table.addCell(cell);
                }

                // Eigene Symptome
                if(documentations.contains(ContainerAnalysis.DocumentationSymptomsOther)) {
                    ContainerAnalysisResultDay[] sectionEntry = getFilteredData(documentations.indexOf(ContainerAnalysis.DocumentationSymptomsOther),month,year);

                    // Free text is read from the source's "symptoms" property and shown
                    // left-aligned. A missing property leaves the cell empty.
                    if (sectionEntry[i].getSource().getProperty("symptoms") != null) {
                        cell = new PdfPCell(new Phrase(String.valueOf(sectionEntry[i].getSource().getProperty("symptoms")), fontTitles));
                    } else {
                        cell = new PdfPCell(new Phrase(""));
                    }
                } else {
                    cell = new PdfPCell(new Phrase(""));
                }

                cell.setBorder(PdfPCell.NO_BORDER);
                cell.setFixedHeight(20f);
                cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
                cell.setPaddingBottom(5);
                cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                cell.setBorderWidthRight(2f);
                cell.setBorderColorRight(new BaseColor(180,180,180));
                if (i % 2 != 0) {
                    cell.setBackgroundColor(new BaseColor(227, 227, 227));
                }
                table.addCell(cell);

                // Schlaf L. Level

                if(documentations.contains(ContainerAnalysis.DocumentationSleep)) {
                    ContainerAnalysisResultDay[] sectionEntry = getFilteredData(documentations.indexOf(ContainerAnalysis.DocumentationSleep),month,year);

                    // Sleep level, cast to int like the levels in the first table.
                    if (sectionEntry[i].getHasValue()) {
                        cell = new PdfPCell(new Phrase(String.valueOf((int) sectionEntry[i].getValue()), fontTitles));
                    } else {
                        cell = new PdfPCell(new Phrase(""));
                    }
                } else {
                    cell = new PdfPCell(new Phrase(""));
                }

                cell.setBorder(PdfPCell.NO_BORDER);
                cell.setFixedHeight(20f);
                cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
                cell.setPaddingBottom(5);
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setBorderWidthRight(1f);
                cell.setBorderColorRight(new BaseColor(180,180,180));
                if (i % 2 != 0){
                    cell.setBackgroundColor(new BaseColor(169, 216, 156));
                } else {
                    cell.setBackgroundColor(new BaseColor(191, 226, 181));
                }
                table.addCell(cell);



                // Sleep L. Reason
                for (int s=9; s<=11; s++) {
                    if(documentations.contains(ContainerAnalysis.DocumentationSleep)) {
                        ContainerAnalysisResultDay[] sectionEntry = getFilteredData(documentations.indexOf(ContainerAnalysis.DocumentationSleep),month,year);

                        ContainerSleepingDisorders sleep = (ContainerSleepingDisorders) sectionEntry[i].getSource();
                        // Columns 9 to 11 each test one sleep-disorder reason bit.
                        if (s == 9 && (sleep.getReason() & ContainerSleepingDisorders.SleepingDisordersReasons.Toilette.getValue()) == ContainerSleepingDisorders.SleepingDisordersReasons.Toilette.getValue()) {
                            cell = new PdfPCell(new Phrase("X", fontTitles));
                        } else if (s == 10 && (sleep.getReason() & ContainerSleepingDisorders.SleepingDisordersReasons.Pain.getValue()) == ContainerSleepingDisorders.SleepingDisordersReasons.Pain.getValue()) {
                            cell = new PdfPCell(new Phrase("X", fontTitles));
                        } else if (s == 11 && (sleep.getReason() & ContainerSleepingDisorders.SleepingDisordersReasons.Health.getValue()) == ContainerSleepingDisorders.SleepingDisordersReasons.Health.getValue()) {
                            cell = new PdfPCell(new Phrase("X", fontTitles));
                        } else {
                            cell = new PdfPCell(new Phrase("", fontTitles));
                        }
                    } else {
                        cell = new PdfPCell(new Phrase(""));
                    }

                    cell.setBorder(PdfPCell.NO_BORDER);
                    cell.setFixedHeight(20f);
                    cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
                    cell.setPaddingBottom(5);
                    cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    cell.setBorderWidthRight(1f);
                    cell.setBorderColorRight(new BaseColor(180,180,180));
                    if (i % 2 != 0 ) {
                        cell.setBackgroundColor(new BaseColor(227, 227, 227));
                    }
                    // Right border of last Cell bold
                    if(s == 11) {
                        cell.setBorderWidthRight(2f);
                    }

                    table.addCell(cell);
                }

                // Nichteinnahme
                for (int n=12; n<=17; n++) {
                    if(documentations.contains(ContainerAnalysis.DocumentationNonTaking)) {
                        ContainerAnalysisResultDay[] sectionEntry = getFilteredData(documentations.indexOf(ContainerAnalysis.DocumentationNonTaking),month,year);

                        ContainerNonTakings nonTaking = (ContainerNonTakings) sectionEntry[i].getSource();
                        // Columns 12 to 16 test one non-taking reason bit each. Column 17 shows X
                        // when a free-text other reason is present.
                        if (n == 12 && (nonTaking.getReason() & ContainerNonTakings.ReasonForgot) == ContainerNonTakings.ReasonForgot){
                            cell = new PdfPCell(new Phrase("X", fontTitles));
                        } else if (n == 13 && (nonTaking.getReason() & ContainerNonTakings.ReasonFeel) == ContainerNonTakings.ReasonFeel) {
                            cell = new PdfPCell(new Phrase("X", fontTitles));
                        } else if (n == 14 && (nonTaking.getReason() & ContainerNonTakings.ReasonEmpty) == ContainerNonTakings.ReasonEmpty) {
                            cell = new PdfPCell(new Phrase("X", fontTitles));
                        } else if (n == 15 && (nonTaking.getReason() & ContainerNonTakings.ReasonIntolerable) == ContainerNonTakings.ReasonIntolerable) {
                            cell = new PdfPCell(new Phrase("X", fontTitles));
                        } else if (n == 16 && (nonTaking.getReason() & ContainerNonTakings.ReasonDoubt) == ContainerNonTakings.ReasonDoubt) {
                            cell = new PdfPCell(new Phrase("X", fontTitles));
                        } else if (n == 17 && nonTaking.getReasonOther() != null) {
                            cell = new PdfPCell(new Phrase("X", fontTitles));
                        } else {
                            cell = new PdfPCell(new Phrase("", fontTitles));
                        }
                    } else {
                        cell = new PdfPCell(new Phrase(""));
                    }

                    cell.setBorder(PdfPCell.NO_BORDER);
                    cell.setFixedHeight(20f);
                    cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
                    cell.setPaddingBottom(5);
                    cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    cell.setBorderWidthRight(1f);
                    cell.setBorderColorRight(new BaseColor(180,180,180));
                    if (i % 2 != 0 ) {
                        cell.setBackgroundColor(new BaseColor(227, 227, 227));
                    }
                    // Right border of last Cell bold
                    if(n == 17) {
                        cell.setBorderWidthRight(2f);
                    }

                    table.addCell(cell);
                }

                // Gewicht
                if(documentations.contains(ContainerAnalysis.DocumentationWeight)) {
                    ContainerAnalysisResultDay[] sectionEntry = getFilteredData(documentations.indexOf(ContainerAnalysis.DocumentationWeight),month,year);

                    if (sectionEntry[i].getHasValue()) {
                        // Weight keeps its decimals: a value of 72.5 is shown as "72.5".
                        cell = new PdfPCell(new Phrase(String.valueOf(sectionEntry[i].getValue()), fontTitles));
                    } else {
                        cell = new PdfPCell(new Phrase(""));
                    }
                } else {
                    cell = new PdfPCell(new Phrase(""));
                }

                cell.setBorder(PdfPCell.NO_BORDER);
                cell.setFixedHeight(20f);
                cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
                cell.setPaddingBottom(5);
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setBorderWidthRight(2f);
                cell.setBorderColorRight(new BaseColor(180,180,180));
                if (i % 2 != 0){
                    cell.setBackgroundColor(new BaseColor(227, 227, 227));
                }
                table.addCell(cell);

                // Trinkmenge
                if(documentations.contains(ContainerAnalysis.DocumentationDrink)) {
                    ContainerAnalysisResultDay[] sectionEntry = getFilteredData(documentations.indexOf(ContainerAnalysis.DocumentationDrink),month,year);

                    if (sectionEntry[i].getHasValue()) {
                        // The drink amount is rounded to two decimals: 1.256 * 100 = 125.6 rounds
                        // to 126, and divided by 100 gives 1.26.
                        cell = new PdfPCell(new Phrase(String.valueOf((double) (Math.round(sectionEntry[i].getValue() * 100)) / 100), fontTitles));
                    } else {
                        cell = new PdfPCell(new Phrase(""));
                    }
                } else {
                    cell = new PdfPCell(new Phrase(""));
                }

                cell.setBorder(PdfPCell.NO_BORDER);
                cell.setFixedHeight(20f);
                cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
                cell.setPaddingBottom(5);
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setBorderWidthRight(2f);
                cell.setBorderColorRight(new BaseColor(180,180,180));
                if (i % 2 != 0 ) {
                    cell.setBackgroundColor(new BaseColor(227, 227, 227));
                }
                table.addCell(cell);

            }
        }

        // Footer
        InputStream imageStream = getContext().getAssets().open("footnote_page2.png");
        final Bitmap bm = BitmapFactory.decodeStream(imageStream);
        imageStream.close();
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 0, stream);
        Image image = Image.getInstance(stream.toByteArray());
        image.scaleToFit(500,200);
        PdfPCell cellImage = new PdfPCell(image);
        // Spans all 20 columns.
        cellImage.setColspan(20);
        cellImage.setPaddingTop(20);
        cellImage.setHorizontalAlignment(Element.ALIGN_CENTER);
        cellImage.setBorder(PdfPCell.NO_BORDER);

        table.addCell(cellImage);

        return table;
    }

    /**
     * Builds the notes table for one month: the date, name and text of each note in the notes
     * section, or a single "Keine Notizen vorhanden" row when there is nothing to show. It may
     * only be called when a notes section exists, because that section is found with indexOf in
     * documentations.
     */
    private PdfPTable addTableNotes(int month,int year) throws DocumentException, MalformedURLException, Resources.NotFoundException, IOException {

        PdfPTable table = new PdfPTable(3);
        // Columns in the ratio 40 : 70 : 360 leave most of the width for the note text.
        table.setWidthPercentage(new float[]{40, 70, 360}, new Rectangle(PageSize.A4));
        table.setWidthPercentage(100);

        // Table Header
        Font headerFont = new Font();
        headerFont.setSize(8);
        headerFont.setColor(BaseColor.WHITE);

        PdfPCell cellDate = new PdfPCell(new Phrase("Datum", headerFont));
        cellDate.setColspan(1);
        cellDate.setFixedHeight(20f);
        cellDate.setBackgroundColor(new BaseColor(0, 56, 105));
        cellDate.setBorder(PdfPCell.NO_BORDER);
        cellDate.setBorderWidthRight(2f);
        cellDate.setBorderColorRight(new BaseColor(180,180,180));
        cellDate.setVerticalAlignment(Element.ALIGN_BOTTOM);
        cellDate.setPaddingBottom(5);
        cellDate.setPaddingLeft(5);

        table.addCell(cellDate);

        PdfPCell cellTopic = new PdfPCell(new Phrase("Thema", headerFont));
        cellTopic.setColspan(1);
        cellTopic.setFixedHeight(20f);
        cellTopic.setBackgroundColor(new BaseColor(0, 56, 105));
        cellTopic.setBorder(PdfPCell.NO_BORDER);
        cellTopic.setBorderWidthRight(2f);
        cellTopic.setBorderColorRight(new BaseColor(180,180,180));
        cellTopic.setVerticalAlignment(Element.ALIGN_BOTTOM);
        cellTopic.setPaddingBottom(5);
        cellTopic.setPaddingLeft(5);

        table.addCell(cellTopic);

        PdfPCell cellEntry = new PdfPCell(new Phrase("Eintrag", headerFont));
        cellEntry.setColspan(1);
        cellEntry.setFixedHeight(20f);
        cellEntry.setBackgroundColor(new BaseColor(0, 56, 105));
        cellEntry.setVerticalAlignment(Element.ALIGN_BOTTOM);
        cellEntry.setPaddingBottom(5);
        cellEntry.setPaddingLeft(5);
        cellEntry.setBorder(PdfPCell.NO_BORDER);

        table.addCell(cellEntry);

        // Add table data
        Font fontData = new Font();
        fontData.setSize(8);
        fontData.setColor(BaseColor.BLACK);

        PdfPCell cell;

        // Add data of section with Note documentation type
        ContainerAnalysisResultDay[] filteredData = getFilteredData(this.documentations.indexOf(ContainerAnalysis.DocumentationNotes),month,year);
        // index counts notes that have neither a name nor a text; those notes get no row.
        int index = 0;

        if( filteredData.length != 0) {

            for(int entryIndex = 0; entryIndex< filteredData.length; entryIndex++) {
                SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yy");
                // Each entry's source is cast to ContainerNote.
                ContainerNote note = (ContainerNote) filteredData[entryIndex].getSource();

                // Check null
                if(note.getName() == null && note.getText() == null) {

                    index++;

                    // index reaches the number of entries only when every note of the month was
                    // empty. The placeholder row is then added while handling the last entry.
                    if (index == filteredData.length) {
                        cell = new PdfPCell(new Phrase("Keine Notizen vorhanden", fontData));
                        cell.setColspan(3);
                        cell.setFixedHeight(20f);
                        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
                        cell.setPaddingBottom(5);
                        cell.setPaddingLeft(5);
                        cell.setBorder(PdfPCell.NO_BORDER);
                        table.addCell(cell);
                    }
                 } else {
                    // Note rows have no fixed height and allow wrapping, so long notes make taller
                    // rows.
                    cell = new PdfPCell(new Phrase(sdf.format(filteredData[entryIndex].getDate()), fontData));
                    cell.setBorder(PdfPCell.NO_BORDER);
                    cell.setBorderWidthRight(2f);
                    cell.setBorderColorRight(new BaseColor(180,180,180));;
                    cell.setVerticalAlignment(Element.ALIGN_TOP);
                    cell.setPaddingTop(5);
                    cell.setPaddingLeft(5);
                    cell.setNoWrap(false);
                    // Stripes follow entryIndex, so skipped empty notes still shift the
                    // alternating pattern.
                    if (entryIndex % 2 != 0){
                        cell.setBackgroundColor(new BaseColor(227, 227, 227));
                    }
                    table.addCell(cell);

                    cell = new PdfPCell(new Phrase(note.getName(), fontData));
                    cell.setBorder(PdfPCell.NO_BORDER);
                    cell.setBorderWidthRight(2f);
                    cell.setBorderColorRight(new BaseColor(180,180,180));
                    cell.setVerticalAlignment(Element.ALIGN_TOP);
                    cell.setPaddingTop(5);
                    cell.setPaddingLeft(5);
                    cell.setNoWrap(false);
                    if (entryIndex % 2 != 0){
                        cell.setBackgroundColor(new BaseColor(227, 227, 227));
                    }
                    table.addCell(cell);

                    // The text cell has no right border width set and is bottom-aligned, unlike
                    // the top-aligned date and name cells.
                    cell = new PdfPCell(new Phrase(note.getText(), fontData));

                    cell.setBorder(PdfPCell.NO_BORDER);
                    cell.setBorderColorRight(new BaseColor(180,180,180));
                    cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
                    cell.setPaddingBottom(5);
                    cell.setPaddingLeft(5);
                    cell.setNoWrap(false);
                    if (entryIndex % 2 != 0){
                        cell.setBackgroundColor(new BaseColor(227, 227, 227));
                    }
                    table.addCell(cell);
                }
            }
        } else {
            // A month with no note entries at all gets the same placeholder row.
            cell = new PdfPCell(new Phrase("Keine Notizen vorhanden", fontData));
            cell.setColspan(3);
            cell.setFixedHeight(20f);
            cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
            cell.setPaddingBottom(5);
            cell.setPaddingLeft(5);
            cell.setBorder(PdfPCell.NO_BORDER);
            table.addCell(cell);
        }

        return table;
    }

    /**
     * Converts a rect (x_l,y_t) to (x_l,y_b)
     * @param rect Original rect object
     * @return Converted rect object
     */
    private LRect convertFrame(LRect rect) {
        // Example: a frame at top-down y 48 with height 38 on an 842-point page gets y = 842 - 48
        // - 38 = 756. The rect is changed in place and returned, so the caller's object holds the
        // converted value afterwards.
        rect.y = (_currentDocument.getPageSize().getHeight() - rect.y - rect.height);
        return rect;
    }

    private void addMetadata() {
    }

    /**
     * Mutable rectangle used to place labels. x and y start as the top-left corner in top-down
     * page coordinates, until convertFrame rewrites y to the bottom edge in PDF coordinates.
     */
    private class LRect {
        public float x;
        public float y;
        public float width;
        public float height;

        public LRect(float x, float y, float width, float height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }
    }
}
