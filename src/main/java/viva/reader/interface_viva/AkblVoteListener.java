package viva.reader.interface_viva;

/**
 * 爱看报投票回调接口
 * 
 */
public interface AkblVoteListener
{
	/**投票成功*/
	public void voteScuess();
	/**投票失败*/
	public void voteFail();
}
