package j1;

import java.util.Scanner;

// 引数を表示し，標準入力を1行ずつそのまま返す
public class Echo {
	public static void main(String[] args) {
		for (String arg : args) {
			System.out.println("arg: " + arg);
		}
		Scanner sc = new Scanner(System.in);
		while (sc.hasNextLine()) {
			System.out.println("echo: " + sc.nextLine());
		}
	}
}
