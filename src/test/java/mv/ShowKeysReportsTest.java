/*
 * Tests ShowKeysReports, whose main() scans a folder and returns one "file - message" line for
 * each problem found. Files are written under a JUnit temporary folder. varrer gives each case its
 * own subfolder, so one case's files never reach another's report. The tests cover recursion into
 * subfolders, which extensions are scanned, and the SQL, Java and mxml rules. escrever, FROM_LONGO
 * and SQL_COM_ERROS are also used by ShowKeysReports3Test and TTest.
 */
package mv;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class ShowKeysReportsTest {

	/** Um from e muitas linhas de um só nome: juntas, uma longa sequência de letras sem where, ; ou aspas. */
	static final String FROM_LONGO = "select a from " + "nome\n".repeat(5000);

	/**
	 * This procedure trips four rules at once, as varreSubpastasEIgnoraOutrasExtensoes shows: a
	 * from with no owner, to_char on sysdate, count(*), and a create with no GRANT.
	 */
	static final String SQL_COM_ERROS = "create or replace procedure prc_x is\nbegin\n"
			+ "\tselect count(*) into n from tabela where a = to_char(sysdate);\nend;\n";

	@TempDir
	Path pasta;

	static void escrever(Path arquivo, String conteudo) throws IOException {
		// Parent folders are created first, so nested names such as sub/deep/b.sql can be written
		// directly.
		Files.createDirectories(arquivo.getParent());
		Files.writeString(arquivo, conteudo);
	}

	/** Varre uma pasta nova que só contém o arquivo dado. */
	String varrer(String nome, String conteudo) throws IOException {
		// A fresh subfolder per call keeps files from earlier calls in the same test out of the
		// result.
		Path dir = Files.createTempDirectory(pasta, "caso");
		escrever(dir.resolve(nome), conteudo);
		return new ShowKeysReports(dir.toString()).main();
	}

	@Test
	void varreSubpastasEIgnoraOutrasExtensoes() throws IOException {
		// A.java gives two lines and b.sql, two levels down, gives four; c.txt has the same
		// content as b.sql but must add nothing. That makes six lines in total.
		escrever(pasta.resolve("A.java"),
				"class A {\n\tString s = \"ab\" + \"cd\";\n\tvoid f() { System.out.println(s); }\n}\n");
		escrever(pasta.resolve("sub/deep/b.sql"), SQL_COM_ERROS);
		escrever(pasta.resolve("sub/c.txt"), SQL_COM_ERROS);

		// split drops the trailing empty string left by the last newline, so the count holds only
		// real report lines. The lines name each file without its folder.
		List<String> linhas = Arrays.asList(new ShowKeysReports(pasta.toString()).main().split("\n"));

		assertEquals(6, linhas.size(), linhas.toString());
		// containsAll is used because the test does not fix the order of files in the report.
		assertTrue(linhas.containsAll(List.of(
				"A.java - Existe concatenação de String de forma errada no código.",
				"A.java - Existe \"System.out.print\" no código.",
				"b.sql - Existe query fora do padrão no código.",
				"b.sql - Existe comparação de data com to_char no código.",
				"b.sql - Não existe GRANT para o usuário MV2000 no script.",
				"b.sql - Existe \"COUNT(*)\" no código.")), linhas.toString());
	}

	@Test
	void grantSoEPedidoAQuemCriaObjeto() throws IOException {
		String semGrant = "Não existe GRANT";
		// An update needs no GRANT. Creating a function or package does, and the keyword is
		// matched whatever its case.
		assertFalse(varrer("a.sql", "update dbamv.t set a = 1;").contains(semGrant));
		assertTrue(varrer("b.sql", "create function fnc_x return number is begin return 1; end;").contains(semGrant));
		assertTrue(varrer("c.sql", "CREATE PACKAGE pkg_x is end;").contains(semGrant));
		// A GRANT to mv2000 in lower case after the "/" satisfies the rule for a created
		// procedure.
		assertFalse(varrer("d.sql", "create or replace procedure prc_x is begin null; end;\n/\n"
				+ "GRANT EXECUTE ON dbamv.prc_x TO mv2000;").contains(semGrant));
	}

	@Test
	void fromSemOwner() throws IOException {
		String query = "query fora do padrão";
		// A from without an owner is flagged even across line breaks. dbamv.tabela and dual are
		// accepted.
		assertTrue(varrer("a.sql", "select a\nfrom tabela\nwhere a = 1;").contains(query));
		assertFalse(varrer("b.sql", "select a from dbamv.tabela where a = 1;").contains(query));
		assertFalse(varrer("c.sql", "select sysdate from dual;").contains(query));
		// The long from must be reported as clean and must finish within 5 seconds.
		assertFalse(assertTimeoutPreemptively(Duration.ofSeconds(5), () -> varrer("d.sql", FROM_LONGO))
				.contains(query));
	}

	@Test
	void regrasDeJavaSoEmArquivosJava() throws IOException {
		String codigo = "class C {\n\tString s = \"ab\" + \"cd\";\n\tString t() { return toStr(\"Salvar\"); }\n"
				+ "\tvoid f() { System.out.print(s); }\n}\n";
		// Java rules do not apply to a .sql file, so the same code gives an empty report.
		assertEquals("", varrer("c.sql", codigo));
		// The .JAVA extension is matched without regard to case. The three messages come one per
		// line, each ending in a newline, in this exact order; toStr("Salvar") triggers the
		// translation rule.
		assertEquals("C.JAVA - Existe concatenação de String de forma errada no código.\n"
				+ "C.JAVA - Existe erro no padrão de tradução.\n"
				+ "C.JAVA - Existe \"System.out.print\" no código.\n", varrer("C.JAVA", codigo));
	}

	@Test
	void tamanhoDaJanelaEDoCanvasEmMxml() throws IOException {
		String janela = "janela não foi definida corretamente";
		String canvas = "dimensão do Canvas";
		// A Content of width 790 and height 550 passes, while width 800 is flagged. A
		// ContentCanvas of 100% by 100% passes, while a height of 50% is flagged.
		assertEquals("", varrer("a.mxml", "<mv:WindowModule xmlns:mv=\"urn://com.mvsistemas/\">\n"
				+ "\t<mv:Content width=\"790\" height=\"550\"/>\n</mv:WindowModule>"));
		assertTrue(varrer("b.mxml", "<mv:WindowModule xmlns:mv=\"urn://com.mvsistemas/\">\n"
				+ "\t<mv:Content width=\"800\" height=\"550\"/>\n</mv:WindowModule>").contains(janela));
		assertEquals("", varrer("c.mxml", "<mv:ContentCanvas xmlns:mv=\"urn://com.mvsistemas/\" height=\"100%\" "
				+ "name=\"tela\" width=\"100%\">\n</mv:ContentCanvas>"));
		assertTrue(varrer("d.mxml", "<mv:ContentCanvas xmlns:mv=\"urn://com.mvsistemas/\" height=\"50%\" "
				+ "name=\"tela\" width=\"100%\">\n</mv:ContentCanvas>").contains(canvas));
	}
}
