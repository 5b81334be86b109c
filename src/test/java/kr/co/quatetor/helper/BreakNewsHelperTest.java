/*
 * Feeds XML strings to BreakNewsHelper.getBreakNewsXML through the app's private file
 * wrn_web_now.xml and checks the BreakNewDTO it returns. read() overwrites the file on each call,
 * so the second parse in the broken-feed test sees only the truncated text.
 */
package kr.co.quatetor.helper;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.Context;

import java.io.OutputStream;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import kr.co.quatetor.AppTestBase;
import kr.co.quatetor.dto.AttachFile;
import kr.co.quatetor.dto.BreakNewDTO;

public class BreakNewsHelperTest extends AppTestBase {

	private BreakNewDTO read(String xml) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The helper reads this name from internal storage. try-with-resources closes the stream
		// so the bytes are written out before parsing.
		try (OutputStream out = app.openFileOutput("wrn_web_now.xml", Context.MODE_PRIVATE)) {
			out.write(xml.getBytes("UTF-8"));
		}
		return BreakNewsHelper.getInstance(app).getBreakNewsXML();
	}

	@Test
	public void readsTheRootsChildrenAndAttachmentsInThrees() throws Exception {
		// The root tag is arbitrary here. The met time carries spaces that come back trimmed, and
		// a met block nested under wrap does not replace the direct child's values.
		BreakNewDTO dto = read("<?xml version=\"1.0\" encoding=\"UTF-8\"?><x>"
				+ "<wrn-now-tm><tm>201503021000</tm></wrn-now-tm>"
				+ "<wrn-now-met1><met-tm_fc> 201503021000 </met-tm_fc><met-tm_ef>201503021100</met-tm_ef>"
				+ "<met-str>o 강풍주의보 : 제주도</met-str><met-img>met_1.png</met-img></wrn-now-met1>"
				+ "<wrn-now-inf><inf-tm_fc>201503020930</inf-tm_fc><inf-str>o 본문</inf-str>"
				+ "<attach-file><seq>1</seq><name>a.png</name><desc>A</desc><a>2</a><b>b.png</b><c>B</c><seq>3</seq></attach-file>"
				+ "</wrn-now-inf>"
				+ "<wrap><wrn-now-met1><met-str>nested</met-str></wrn-now-met1></wrap></x>");
		assertEquals("201503021000", dto.getTm());
		assertEquals("201503021000", dto.getMetTmFc());
		assertEquals("201503021100", dto.getMetTmEf());
		assertEquals("o 강풍주의보 : 제주도", dto.getMetStr());
		assertEquals("met_1.png", dto.getMetImg());
		assertEquals("201503020930", dto.getInfTmFc());
		assertEquals("o 본문", dto.getInfStr());
		List<AttachFile> files = dto.getInfImages();
		// attach-file children are taken in groups of three by position, whatever their tag names.
		// seq, name, desc and then a, b, c give two files, and the lone trailing seq makes no
		// third.
		assertEquals(2, files.size());
		assertEquals("a.png", files.get(0).getFileName());
		assertEquals("b.png", files.get(1).getFileName());
	}

	@Test
	public void missingPartsStayEmptyAndABrokenFeedKeepsNothing() throws Exception {
		BreakNewDTO dto = read("<wrn-now><wrn-now-met1><met-str>o 특보</met-str></wrn-now-met1><wrn-now-inf/></wrn-now>");
		assertEquals("o 특보", dto.getMetStr());
		assertNull(dto.getMetImg());
		assertNull(dto.getInfTmFc());
		// An empty wrn-now-inf leaves its time null but gives a placeholder body text rather than
		// null.
		assertEquals("o 없음", dto.getInfStr());
		assertTrue(dto.getInfImages().isEmpty());

		// For truncated XML a DTO still comes back, but with nothing filled, not even the met text
		// that came before the break.
		dto = read("<wrn-now><wrn-now-met1><met-str>o 특보");
		assertNotNull(dto);
		assertNull(dto.getMetStr());
	}
}
