// StyleTestDemo の Load で読み込み，Exec でメモリ上でコンパイルするサンプル
public class Hello {
	String message;

	public Hello() {
		message = "Hello, NWP!";
	}

	/**
	 * Gives "Hello: Hello, NWP!", the text StyleTestDemoTest expects after Exec.
	 */
	@Override
	public String toString() {
		return "Hello: " + message;
	}
}
