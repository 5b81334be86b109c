package kr.co.quatetor.dto;

/**
 * One attachment of the weather information (seq, file name, description), read by BreakNewsHelper.
 */
public class AttachFile {

	private String fileSeq;
	private String fileName;
	private String fileDesc;

	public void setFileSeq(String fileSeq) {
		this.fileSeq = fileSeq;
	}
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public void setFileDesc(String fileDesc) {
		this.fileDesc = fileDesc;
	}
}
