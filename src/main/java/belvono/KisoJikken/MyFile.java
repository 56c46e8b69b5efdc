/*
 * A File whose toString replaces every match of the escaped home pattern with ~.
 */
package belvono.KisoJikken;

import java.io.File;

// ちるだ(~) にhomedirをエスケープして文字列化する
class MyFile extends File {

	public MyFile(String pathname) {
		super(pathname);
	}

	@Override
	public String toString() {
		return super.toString().replaceAll(App.userhome_escaped, "~");
	}

}
