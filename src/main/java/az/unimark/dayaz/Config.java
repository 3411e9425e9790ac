package az.unimark.dayaz;

/**
 * Compile-time constants; CategoryFragment, NewsListFragment and NewsFragment post their JSON-RPC
 * requests to URL.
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
