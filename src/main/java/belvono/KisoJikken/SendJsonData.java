package belvono.KisoJikken;

// Submit で送るデータ．Gson で JSON にする (static な studentID は Gson が無視するので id に写す)
public class SendJsonData {
	static String studentID;	// 起動中に一度だけ入力してもらう学生番号

	String id;
	String originalOutput;
	String editedText;
	String mainSrc;

	public SendJsonData(String originalOutput, String editedText) {
		// The ID is copied here, so later changes to studentID do not reach this object.
		id = studentID;
		this.originalOutput = originalOutput;
		this.editedText = editedText;
	}

	public void setMainSrc(String src) {
		mainSrc = src;
	}
}
