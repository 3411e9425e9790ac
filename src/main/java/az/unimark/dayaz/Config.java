package az.unimark.dayaz;

/**
 * Compile-time constants; CategoryFragment posts its JSON-RPC requests to URL.
 */
public final class Config {
    
	/*
	 *
	 * DEVELOPER MODE
	 *
	 */
	public static final boolean DEVELOPER_MODE = false;

	/*
	 * 
	 * URL TO API
	 * 
	 */
	  public static final String URL = "http://api.example/exports/crutch_api.php";
}
