/*
 * Static factory for the app's data access objects; each call builds a new implementation
 * instance, so callers share no DAO state through it, and the returned interface type hides which
 * implementation backs it.
 */
package viva.reader.db;

public final class DAOFactory {

	public static DownloadDAO getDownloadDAO() {
		return new DownloadDAOImpl();
	}

	/**
	 * 获取userDAO
	 */
	public static UserDAO getUserDAO() {
		return new UserDAOImpl();
	}

	/**
	 * 获取收藏的DAO
	 * 
	 * @return CollectDAO
	 */
	public static CollectDAO getCollectDAO() {
		return new CollectDAOSqlImpl();
	}

	/**
	 * 获取订阅DAO
	 */
	public static SubscriptionDAO getSubscriptionDAO() {
		return new SubscriptionDAOImpl();
	}

	public static UnCollectDAO getUnCollectDAO()
	{
		return new UnCollectDAOSqlImpl();
	}

	public static DownloadMagDAO getDownloadMagDAO(){
		return new DownloadMagDAOImpl();
	}
	public static MiracleUserDAO getMiracleUserDAO(){
		return new MiracleUserDAOImpl();
	}
}
