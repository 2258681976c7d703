/*
 * Holds one option row in private fields, filled either all at once through the seven-argument
 * constructor or one field at a time through the final setters; there is no JSON conversion. It is
 * Serializable but declares no serialVersionUID, so Java derives one from the class shape, and any
 * change to its members changes that value for instances stored earlier.
 */
package com.allaria.objects;

import java.io.Serializable;

public class dropdown implements Serializable {

    private String mrDropDownsID;
    private String mDropDownUID;
    private int    mSortSeq;
    private String mFilterName;
    private String mFieldDescription;
    private String mBreadcrumbFreq;
    private String mSurveyMode;
    private String mAdditionStrData1;
    /**
     * Typed as String, not int; the full constructor sets it to an empty string.
     */
    private String mAdditionIntData1;

    /**
     * Each argument is stored through its setter. sortseq comes fifth, after fielddescription,
     * which does not follow the field order. Both Addition fields start as empty strings here, so
     * after this constructor their getters return "" rather than null.
     */
    public dropdown (
            String rdropdownsid,
            String dropdownuid,
            String filtername,
            String fielddescription,
            int    sortseq,
            String breadcrumbfreq,
            String surveymode) {
        setrDropDownsID(rdropdownsid);
        setDropDownUID(dropdownuid);
        setFilterName(filtername);
        setFieldDescription(fielddescription);
        setSortSeq(sortseq);
        setBreadcrumbFreq(breadcrumbfreq);
        setSurveyMode(surveymode);
        setAdditionStrData1("");
        setAdditionIntData1("");
    }

    /**
     * Leaves every string null and mSortSeq at 0, so each field reads as null, or 0 for the sort
     * sequence, until its setter runs.
     */
    public dropdown() {

    }


    public String getrDropDownsID() {
        return mrDropDownsID;
    }
    public final void setrDropDownsID(String ID) {
        mrDropDownsID = ID;
    }
    public String getDropDownUID() {
        return mDropDownUID;
    }
    public final void setDropDownUID(String DropDownUID) {
        mDropDownUID = DropDownUID;
    }
    public int getSortSeq() {
        return mSortSeq;
    }
    public final void setSortSeq(int SortSeq) {
        mSortSeq = SortSeq;
    }
    public String getFilterName() {
        return mFilterName;
    }
    public final void setFilterName(String FilterName) {
        mFilterName = FilterName;
    }
    public String getFieldDescription() {
        return mFieldDescription;
    }
    public final void setFieldDescription(String FieldDescription) {
        mFieldDescription = FieldDescription;
    }
    public String getBreadcrumbFreq() {
        return mBreadcrumbFreq;
    }
    public final void setBreadcrumbFreq(String BreadcrumbFreq) { mBreadcrumbFreq = BreadcrumbFreq; }
    public String getSurveyMode() {
        return mSurveyMode;
    }
    public final void setSurveyMode(String SurveyMode) {
        mSurveyMode = SurveyMode;
    }
    public String getAdditionStrData1() {
        return mAdditionStrData1;
    }
    public final void setAdditionStrData1(String AdditionStrData1) {
        mAdditionStrData1 = AdditionStrData1;
    }
    public String getAdditionIntData1() {
        return mAdditionIntData1;
    }
    public final void setAdditionIntData1(String AdditionIntData1) {
        mAdditionIntData1 = AdditionIntData1;
    }

}
