/*
 * Runs ShowKeysReports3 on a temporary folder and checks what it prints to standard output.
 * System.out is swapped for an in-memory stream around the run and restored afterwards. The test
 * shares its file contents and its file writer with ShowKeysReportsTest.
 */
package mv;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.time.Duration;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class ShowKeysReports3Test {

	@TempDir
	Path pasta;

	@Test
	void imprimeSoOsFilhosDiretosJavaESql() throws IOException {
		// Four files are written. Only a.sql is a top-level .sql file, the subfolder file carries
		// known SQL errors, and the two Java files differ in extension case. The whole expected
		// output is the single a.sql line.
		ShowKeysReportsTest.escrever(pasta.resolve("a.sql"), "update dbamv.t set a = 1;");
		ShowKeysReportsTest.escrever(pasta.resolve("sub/b.sql"), ShowKeysReportsTest.SQL_COM_ERROS);
		ShowKeysReportsTest.escrever(pasta.resolve("C.JAVA"), "class C { String s = \"ab\" + \"cd\"; }");
		ShowKeysReportsTest.escrever(pasta.resolve("d.java"), ShowKeysReportsTest.FROM_LONGO);

		ByteArrayOutputStream saida = new ByteArrayOutputStream();
		PrintStream original = System.out;
		// The restore in finally runs even when the timeout fails, so later tests print normally.
		System.setOut(new PrintStream(saida, true, StandardCharsets.UTF_8));
		try {
			// The 5-second limit makes the test fail, rather than hang, if the long FROM_LONGO
			// text makes the scan run on.
			assertTimeoutPreemptively(Duration.ofSeconds(5), () -> new ShowKeysReports3(pasta.toString()).main());
		} finally {
			System.setOut(original);
		}

		assertEquals("Não existe GRANT para o usuario MV2000 no script: a.sql",
				saida.toString(StandardCharsets.UTF_8).trim());
	}
}
