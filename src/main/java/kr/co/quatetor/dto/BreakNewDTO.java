/*
 * Holds several text values, two lists of AttachFile entries and an image string as plain bean
 * properties, with no parsing or checks. Only getInfStr transforms its value; every other getter
 * returns its field as stored.
 */
package kr.co.quatetor.dto;

import java.util.List;

import kr.co.quatetor.util.AppUtils;

public class BreakNewDTO {
    private String tm ;
    private String metTmFc ;
    private String metTmEf;
    private String metStr;
    private String metImg;
    private String infTmFc;
    private String infStr;
    /**
     * The list setters keep the caller's list object, not a copy, so later changes to that list
     * show through the getters.
     */
    private List<AttachFile> infImages ;
    private List<AttachFile> annImages ;
    public List<AttachFile> getInfImages() {
        return infImages;
    }
    public void setInfImages(List<AttachFile> infImages) {
        this.infImages = infImages;
    }
    public List<AttachFile> getAnnImages() {
        return annImages;
    }
    public void setAnnImages(List<AttachFile> annImages) {
        this.annImages = annImages;
    }
    public String getTm() {
        return tm;
    }
    public void setTm(String tm) {
        this.tm = tm;
    }
    public String getMetTmFc() {
        return metTmFc;
    }
    public void setMetTmFc(String metTmFc) {
        this.metTmFc = metTmFc;
    }
    public String getMetTmEf() {
        return metTmEf;
    }
    public void setMetTmEf(String metTmEf) {
        this.metTmEf = metTmEf;
    }
    public String getMetStr() {
        return metStr;
    }
    public void setMetStr(String metStr) {
        this.metStr = metStr;
    }
    public String getMetImg() {
        return metImg;
    }
    public void setMetImg(String metImg) {
        this.metImg = metImg;
    }
    public String getInfTmFc() {
        return infTmFc;
    }
    public void setInfTmFc(String infTmFc) {
        this.infTmFc = infTmFc;
    }
    /**
     * Hands infStr and a fixed fallback text to AppUtils.fixNull and returns that result rather
     * than the raw field.
     */
    public String getInfStr(){
    	return AppUtils.fixNull(infStr, "o 없음");
    }
    public void setInfStr(String infStr) {
        this.infStr = infStr;
    }
    /**
     * Reads infStr directly, so the fixNull fallback is not applied here, and leaves out both
     * image lists.
     */
    @Override
    public String toString() {
        return "BreakNewDTO [tm=" + tm + ", metTmFc=" + metTmFc + ", metTmEf=" + metTmEf + ", metStr=" + metStr
                + ", metImg=" + metImg + ", infTmFc=" + infTmFc + ", infStr=" + infStr + "]";
    }
    
}
