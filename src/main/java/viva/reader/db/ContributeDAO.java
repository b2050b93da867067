/*
 * Contract for storing, replacing and reading one user's contribution totals, each call taking a
 * context.
 */
package viva.reader.db;

import android.content.Context;

import viva.reader.meta.me.MyContributeModel;

/**
 * 描述：贡献值接口
 */
public interface ContributeDAO {
	public boolean addContribute(MyContributeModel entity,Context context);
	public boolean updataContribute(MyContributeModel entity,Context context);
	public MyContributeModel getContributeModel(Context context);
}
