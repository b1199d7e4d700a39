package mv;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Scans a folder tree and checks each .java, .sql, .mxml or .jrxml file as one flattened string.
 * Each rule adds at most one line per file, however many times the text occurs. Each line is both
 * printed and collected. A file that cannot be read adds one line instead, and its error is printed.
 */
public class ShowKeysReports {

	/*
	 * Pattern para validação de from sem owner. Names joined by spaces or commas are read one
	 * character per step, so a long run cannot make the match backtrack without end. A comma may
	 * follow at most one space after a name.
	 */
	private static final Pattern PATTERN_FROM_SEM_OWNER = Pattern.compile(
			".*from\\s+[a-z_](?:(?![^a-z_]\\s,)[a-z_\\s,])*(where|;|\\\").*", Pattern.CASE_INSENSITIVE);

	/* Pattern para validação de comparação de data. */
	private static final Pattern PATTERN_COMP_DATE_I = Pattern.compile(".*=\\s*to_char.*", Pattern.CASE_INSENSITIVE);

	/**
	 * Every pattern starts and ends with .* because matches() must cover the whole text. A hit
	 * anywhere in the file counts.
	 */
	private static final Pattern PATTERN_COMP_DATE_MAIOR = Pattern.compile(".*>\\s*to_char.*", Pattern.CASE_INSENSITIVE);

	private static final Pattern PATTERN_COMP_DATE_MENOR = Pattern.compile(".*<\\s*to_char.*", Pattern.CASE_INSENSITIVE);

	private static final Pattern PATTERN_COMP_DATE = Pattern.compile(".*and\\s*to_char.*", Pattern.CASE_INSENSITIVE);

	/* Pattern para validação de GRANT para o usuário mv2000. */
	private static final Pattern PATTERN_GRANT_MV2000 = Pattern
			.compile(".*GRANT EXECUTE ON [a-z]+\\.[a-z0-9_]+ TO mv2000.*", Pattern.CASE_INSENSITIVE);

	/*
	 * Pattern para validação em arquivos java de concatenação de String de forma
	 * indevida.
	 */
	private static final Pattern PATTERN_CONCAT_STRING = Pattern.compile(
			".*\\\"\\s*[a-zA-Z0-9\\.\\s,_]+\\s*\\\"\\s*\\+\\s*\\\"\\s*[a-zA-Z0-9\\.\\s,_]+\\s*\\\".*",
			Pattern.CASE_INSENSITIVE);

	/**
	 * Case sensitive, unlike most patterns here. Matches a literal returned through toStr, e.g.
	 * return toStr("Salvar").
	 */
	private static final Pattern PATTERN_TRADUCAO1 = Pattern.compile(".*return\\s*toStr\\(*\\\".+\\\"\\)*.*");
	/**
	 * Case sensitive. Needs two quoted literals joined by "," with no space, e.g.
	 * msgAlert("Erro","Texto",...).
	 */
	private static final Pattern PATTERN_TRADUCAO2 = Pattern.compile(".*msgAlert\\s*\\(*\\\".+\\\",\\\".+\\\",\\.*\\)*.*");

	private static final Pattern PATTERN_SYSOUT = Pattern.compile(".*System\\.out\\.print.*", Pattern.CASE_INSENSITIVE);

	private static final Pattern PATTERN_COUNT = Pattern.compile(".*COUNT\\(\\*\\).*", Pattern.CASE_INSENSITIVE);

	private static final Pattern PATTERN_VERIFICA_OBJETO = Pattern
			.compile(".*create\\s*(or replace)?\\s*(procedure|function|package).*", Pattern.CASE_INSENSITIVE);

	private static final Pattern PATTERN_E_WINDOW = Pattern.compile(".*<mv:WindowModule.*", Pattern.CASE_INSENSITIVE);

	/**
	 * width="790" must come before height="550", both somewhere after a <mv:Content tag.
	 */
	private static final Pattern PATTERN_VALIDA_CONTENT = Pattern
			.compile(".*<mv:Content.*width=\"790\".*height=\"550\".*", Pattern.CASE_INSENSITIVE);

	/**
	 * The attributes must appear in this order: xmlns:mv, a 100% dimension, name, a 100%
	 * dimension, then the closing >.
	 */
	private static final Pattern PATTERN_VALIDA_CONTENT_CANVAS = Pattern.compile(
			".*<mv:ContentCanvas\\s*xmlns:mv=\"urn:\\/\\/com\\.mvsistemas\\/\"\\s*(height=\"100%\"|width=\"100%\")\\s*name=\".*\"\\s*(height=\"100%\"|width=\"100%\")>.*",
			Pattern.CASE_INSENSITIVE);

	private static final Pattern PATTERN_E_CANVAS = Pattern.compile(".*<mv:ContentCanvas.*", Pattern.CASE_INSENSITIVE);

	/**
	 * Text of the file being checked. It is emptied after each file read.
	 */
	StringBuilder txtArq;
	/**
	 * Collects the output of every file reached by listar. It is never cleared, so a second main()
	 * on the same instance repeats earlier results.
	 */
	StringBuilder retorno = new StringBuilder();
	/**
	 * Static, so each constructor call changes the folder for every instance.
	 */
	private static String caminhoPastaRelatorio;

	/**
	 * 
	 * o Contrutor da classe.
	 * 
	 * @param path
	 */
	public ShowKeysReports(String path) {
		caminhoPastaRelatorio = path;
		txtArq = new StringBuilder();
	}

	/**
	 * 
	 * Método responsável por validar os arquivos do diretório do relatorio.
	 * 
	 * @return issues encontradas nos arquivos.
	 */
	public String main() {
		File file = new File(caminhoPastaRelatorio);
		return this.listar(file);
	}

	/**
	 * Verifica se existe concatenação de String de forma errada.
	 * 
	 * @param target
	 * @return
	 */
	public boolean stringDesnecessaria(String target) {
		Matcher matcher = PATTERN_CONCAT_STRING.matcher(target);
		// O conteudo dos arquivos faz um matchs com a expressão regex.
		if (matcher.matches()) {
			return true;
		}

		return false;
	}

	/**
	 * The whole file text is matched at once, e.g. "select a from tabela where" is a hit. "from
	 * dbamv.tabela where" is not, because the dot breaks the table-name group.
	 */
	public boolean fromSemOwner(String target) {
		Matcher matcher = PATTERN_FROM_SEM_OWNER.matcher(target);
		// O conteudo dos arquivos faz um matchs com a expressão regex.
		if (matcher.matches()) {
			return true;
		}

		return false;
	}

	public boolean grantMv2000(String target) {
		Matcher matcher = PATTERN_GRANT_MV2000.matcher(target);
		// O conteudo dos arquivos faz um matchs com a expressão regex.
		if (matcher.matches()) {
			return true;
		}

		return false;
	}

	/**
	 * Any one of the four forms is a hit: and, =, > or < followed by to_char. ">= to_char" is
	 * caught by the = rule.
	 */
	public boolean compDataToChar(String target) {
		Matcher matcher = PATTERN_COMP_DATE.matcher(target);
		// O conteudo dos arquivos faz um matchs com a expressão regex.
		if (matcher.matches()) {
			return true;
		}

		Matcher matcher1 = PATTERN_COMP_DATE_I.matcher(target);
		// O conteudo dos arquivos faz um matchs com a expressão regex.
		if (matcher1.matches()) {
			return true;
		}

		Matcher matcher2 = PATTERN_COMP_DATE_MAIOR.matcher(target);
		// O conteudo dos arquivos faz um matchs com a expressão regex.
		if (matcher2.matches()) {
			return true;
		}

		Matcher matcher3 = PATTERN_COMP_DATE_MENOR.matcher(target);
		// O conteudo dos arquivos faz um matchs com a expressão regex.
		if (matcher3.matches()) {
			return true;
		}

		return false;
	}

	public boolean padraoTraducao(String target) {
		Matcher matcher1 = PATTERN_TRADUCAO1.matcher(target);
		// O conteudo dos arquivos faz um matchs com a expressão regex.
		if (matcher1.matches()) {
			return true;
		}

		Matcher matcher2 = PATTERN_TRADUCAO2.matcher(target);
		// O conteudo dos arquivos faz um matchs com a expressão regex.
		if (matcher2.matches()) {
			return true;
		}

		return false;
	}

	public boolean sysout(String target) {
		Matcher matcher = PATTERN_SYSOUT.matcher(target);
		// O conteudo dos arquivos faz um matchs com a expressão regex.
		if (matcher.matches()) {
			return true;
		}

		return false;
	}

	/**
	 * VERIFICA SE EXISTE COUNT(*) NO CÓDIGO. CASO EXISTA RETURN TRUE.
	 * 
	 * @param target
	 * @return
	 */
	public boolean count(String target) {
		// Only the exact text COUNT(*) matches. Spaces inside the parentheses are not matched.
		Matcher matcher = PATTERN_COUNT.matcher(target);
		if (matcher.matches()) {
			return true;
		}

		return false;
	}

	/**
	 * Método responsável por validar se o objeto é um procedure, function ou
	 * package.
	 * 
	 * @param target
	 * @return
	 */
	public boolean verificaObjeto(String target) {
		// Decides whether an .sql file must carry the mv2000 GRANT. "or replace" must use a single
		// space.
		Matcher matcher = PATTERN_VERIFICA_OBJETO.matcher(target);

		if (matcher.matches()) {
			return true;
		}

		return false;
	}

	/**
	 * Método responsável por validar se o arquivo é um Window.
	 * 
	 * @param target
	 * @return
	 */
	public boolean isWindow(String target) {
		Matcher matcher = PATTERN_E_WINDOW.matcher(target);

		if (matcher.matches()) {
			return true;
		}

		return false;
	}

	/**
	 * Método responsável por validar se o arquivo é um Canvas.
	 * 
	 * @param target
	 * @return
	 */
	public boolean isCanvas(String target) {
		Matcher matcher = PATTERN_E_CANVAS.matcher(target);

		if (matcher.matches()) {
			return true;
		}

		return false;
	}
	
	/**
	 * Método responsável por validar se o width e o height do Window é igual a 790 e 550.
	 * 
	 * @param target
	 * @return
	 */
	public boolean validaContent(String target) {
		Matcher matcher = PATTERN_VALIDA_CONTENT.matcher(target);

		if (matcher.matches()) {
			return true;
		}

		return false;
	}

	/**
	 * Método responsável por validar se o Content do Canvas possui o height e o width setados para 100%.
	 * 
	 * @param target
	 * @return
	 */

	public boolean validaContentCanvas(String target) {
		Matcher matcher = PATTERN_VALIDA_CONTENT_CANVAS.matcher(target);

		if (matcher.matches()) {
			return true;
		}

		return false;
	}
	
	/**
	 * 
	 * @param path
	 *            - Caminho do arquivo.
	 * 
	 *                       Método responsável por ler o conteúdo dos fontes,
	 *                       validar e gerar report com o resultado da validação.
	 * 
	 * @return issues encontradas no arquivo.
	 */
	public String leArquivo(String path) {
		// Local buffer that shadows the field. It holds only this file's messages.
		StringBuilder retorno = new StringBuilder();
		File arquivo = new File(path);
		// Verifica de o arquivo lido é um fonte java, sql, mxml ou jrxml.
		if (path.toLowerCase().endsWith(".java") || path.toLowerCase().endsWith(".sql")
				|| path.toLowerCase().endsWith(".mxml") || path.toLowerCase().endsWith(".jrxml")) {
			// The extension test is case-insensitive. Any other file returns an empty string.
			try {
				// cria objeto para leitura do arquivo.
				BufferedReader br = new BufferedReader(new FileReader(path));
				// enquanto arquivo possuir conteudo ele sera lido.
				while (br.ready()) {
					// linha recebe o conteudo do arquivo.
					String linha = br.readLine();
					// txtArq recebe o conteudo do arquivo + o caractere \n.
					txtArq = txtArq.append(linha.concat("\n"));
				}

				// Lines are joined with no separator so that "." in the patterns, which stops at
				// line breaks, spans the whole file. A word at the end of one line runs into the
				// first word of the next.
				txtArq = new StringBuilder(txtArq.toString().replaceAll("\n", ""));
				txtArq = new StringBuilder(txtArq.toString().replaceAll("\r", ""));
				txtArq = new StringBuilder(txtArq.toString().replaceAll("\t", ""));
				// Queries on dual become owner-qualified, so fromSemOwner does not report them.
				txtArq = new StringBuilder(txtArq.toString().replaceAll("(?i)from dual", "from dbamv.dual"));

				// Verifica no código se existe String concatenada de forma
				// errada.
				// Apenas para arquivos .java;
				if (arquivo.getName().toLowerCase().endsWith(".java") && stringDesnecessaria(txtArq.toString())) {
					// Se existir registra a issue no retorno.
					System.out.println(arquivo.getName() + " - Existe concatenação de String de forma errada no código.");
					// The same text is printed and appended. Only the appended copy ends with a
					// line break.
					retorno.append(arquivo.getName() + " - Existe concatenação de String de forma errada no código.\n");
				}

				// Verifica a existencia de FROM sem o owner.
				if (fromSemOwner(txtArq.toString())) {
					// se existir registra a issue no retorno.
					System.out.println(arquivo.getName() + " - Existe query fora do padrão no código.");
					retorno.append(arquivo.getName() + " - Existe query fora do padrão no código.\n");
				}

				// Verifica a existencia de comparação de data.
				if (compDataToChar(txtArq.toString())) {
					// se existir registra a issue no retorno.
					System.out.println(arquivo.getName() + " - Existe comparação de data com to_char no código.");
					retorno.append(arquivo.getName() + " - Existe comparação de data com to_char no código.\n");
				}

				// Verifica a existencia de GRANT para mv2000.
				// Apenas para arquivos .sql;
				if (arquivo.getName().toLowerCase().endsWith(".sql") && verificaObjeto(txtArq.toString())
						&& !grantMv2000(txtArq.toString())) {
					// se não existir registra a issue no retorno.
					System.out.println(arquivo.getName() + " - Não existe GRANT para o usuario MV2000 no script.");
					// Only .sql files that create a procedure, function or package need a GRANT,
					// e.g. "GRANT EXECUTE ON dbamv.prc_x TO mv2000".
					retorno.append(arquivo.getName() + " - Não existe GRANT para o usuário MV2000 no script.\n");
				}

				// Verifica a existência do padrão de tradução em código.
				if (arquivo.getName().toLowerCase().endsWith(".java") && padraoTraducao(txtArq.toString())) {
					// se existir registra a issue no retorno.
					System.out.println(arquivo.getName() + " - Existe erro no padrão de tradução.");
					retorno.append(arquivo.getName() + " - Existe erro no padrão de tradução.\n");
				}

				// Verifica a existencia de "System.out.print" no código.
				// Apenas em arquivos .java.
				if (arquivo.getName().toLowerCase().endsWith(".java") && sysout(txtArq.toString())) {
					// Se existir registra a issue no retorno.
					System.out.println(arquivo.getName() + " - Existe System.out.print no código.");
					retorno.append(arquivo.getName() + " - Existe \"System.out.print\" no código.\n");
				}

				// Verifica se existe COUNT(*) no código.
				if (count(txtArq.toString())) {
					// Se existir registra a issue no retorno.
					System.out.println(arquivo.getName() + " - Existe \"COUNT(*)\" no código.");
					retorno.append(arquivo.getName() + " - Existe \"COUNT(*)\" no código.\n");
				}

				// Verifica se o Window está com largura e altura setadas de
				// forma correta.
				if (arquivo.getName().toLowerCase().endsWith(".mxml") && isWindow(txtArq.toString())
						&& !validaContent(txtArq.toString())) {
					// Se não estiver registra a issue no retorno.
					System.out.println(arquivo.getName() + " - A altura e largura da janela não foi definida corretamente.");
					// Checked only in .mxml files that contain <mv:WindowModule.
					retorno.append(
							arquivo.getName() + " - A altura e largura da janela não foi definida corretamente.\n");
				}

				// Verifica se o Canvas está devidamente setado.
				if (arquivo.getName().toLowerCase().endsWith(".mxml") && isCanvas(txtArq.toString())
						&& !validaContentCanvas(txtArq.toString())) {
					// Se não estiver registra a issue no retorno.
					System.out.println(arquivo.getName()
							+ " - A dimensão do Canvas não está setada para width=\u201d100%\u201d height=\u201d100%\u201d.");
					retorno.append(arquivo.getName()
							+ " - A dimensão do Canvas não está setada para width=\u201d100%\u201d height=\u201d100%\u201d.\n");
				}

				br.close();

				// txtArq is shared by all files, so it must be emptied before the next file is
				// read.
				txtArq = new StringBuilder();// zera o conteúdo do array de
				// verificação.

			} catch (IOException e) {
				e.printStackTrace();
				// Listed, so a file that could not be read is not shown as free of issues.
				retorno.append(arquivo.getName() + " - Não foi possível ler o arquivo.\n");
			}

		}

		return retorno.toString();

	}

	public String listar(File file) {
		// Recurses into every subfolder. The results of the inner calls land in the retorno field,
		// so their return values are not needed. file.list() gives null for a folder it cannot
		// read, and that folder is skipped.
		if (file.isDirectory()) {
			String[] subDirectory = file.list();
			if (subDirectory != null) {
				for (String dir : subDirectory) {
					listar(new File(file + File.separator + dir));
				}
			}
		} else

			retorno.append(leArquivo(file.getPath()));

		// Returns everything accumulated so far, not just this file.
		return retorno.toString();
	}

}
