package viva.reader.util;

import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

import viva.reader.app.VivaApplication;
import viva.reader.meta.topic.FeedAd;
import viva.reader.meta.topic.TopicBlock;
import viva.reader.meta.topic.TopicItem;

public class MathWeight {

	/**
	 * 测试版本
	 * @return 
	 */
	
	 private static boolean isTestEdition(){ 
		 // These are two different literals, so this always returns false and the debug logs below
		 // never run.
		 return "release_edition".equals("test_edition");
	 }
	 

	public static void show(String msg){
		Toast.makeText(VivaApplication.getAppContext(), msg, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * 求得第一版的权重计算,给出广告的位置
	 * 返回值:x:第一刷新块的第一个刷新块的顺序 ,y:第一个x块第y个广告者上
	 * 权重随机算法1
	 * @param adData
	 * @return
	 */
	
	public static int[] getWeightMathRandom(FeedAd adData){
		// Returns {blockIndex, itemIndex}. {0,0} is both a real pick and the fallback.
		int[] location = new int[2];
		ArrayList adFeedList = adData.getFeedAdList();
		int sumWeight = adData.getSumWeight();
		Random ran = new Random();
		// totalWeight must be positive or nextInt throws. A draw of 0 always lands on the first
		// item. If the item weights add up to less than totalWeight, high draws fall through to
		// {0,0}.
		int locationY = ran.nextInt(sumWeight);
		
		
		int weightTopic = 0;
		for(int blockID = 0; blockID < adFeedList.size(); blockID++){
			
			TopicBlock tb = (TopicBlock) adFeedList.get(blockID);
			ArrayList itemList = tb.getTopicItems();
			
			int itemlength = itemList.size();
			for(int itemID = 0; itemID<itemlength;itemID++){
				TopicItem topicItem = (TopicItem) itemList.get(itemID);
				weightTopic += topicItem.getWeight();
				// The <= comparison means the item whose running sum is reached is chosen. With
				// weights 3 and 7 and a total of 10, draws 0 to 3 pick item 0 and 4 to 9 pick item
				// 1.
				if(locationY <= weightTopic){	
					location[0] = blockID;
					location[1] = itemID;
					return location;
				}
			}
			
		}
		return location;
	}
	
	
	/**
	 * 求得第二版的权重计算,给出广告的位置
	 * 权重随机算法2
	 * @param adData
	 * @return
	 */
	public static int[] getWeightMathRandom1(FeedAd adData){
		int[] location = new int[2];
	
		ArrayList adFeedList = adData.getFeedAdList();
		Random ran = new Random();
		//X
		int adLength = adFeedList.size();
		// Every block has the same chance of being picked. An empty list makes nextInt throw.
		int randomX = ran.nextInt(adLength);
		location[0] = randomX;
		
		TopicBlock tbX = (TopicBlock) adFeedList.get(randomX);
		
		
		if(tbX != null){
			// Blocks with a single item skip the draw and use item 0.
			if(tbX.getTopicItems().size() >= 2){
			 int adSum = 0;
			 
			 ArrayList<TopicItem> data  = tbX.getTopicItems();
			 Iterator<TopicItem> it = data.iterator();
			 while(it.hasNext()){
				 TopicItem ti = it.next();
				 adSum = adSum + ti.getWeight();
			 }
			  //Y
			  int randomY = ran.nextInt(adSum);
			  
			  
			  int weightTopic = 0;
			  ArrayList adListY = tbX.getTopicItems();
			  for(int itemID = 0; itemID < adListY.size(); itemID++){
				  TopicItem ti = (TopicItem) adListY.get(itemID);
				  weightTopic += ti.getWeight();
				  if(randomY <= weightTopic){
					  location[1] = itemID;
					  break;
				  }
			  }
			}else{
				location[1] = 0;
			}	
		}else{
			  location[1] = 0;
		}
		
		return location;
	}
	
	
	/**
	 * 广告流权重算法 
	 * 权重计算算法(和随机数的算法)
	 * @param adData
	 * @return
	 */
	public static int[] getWeightMathRandoms(FeedAd adData){
		
		 int[] location = new int[2];
		 Random ran = new Random();
		//  随机数在取值范围的取值
		 int radomNumber = 100;
		 // A draw from 0 to 99, used as a percentage of the scaled range.
		 int weightRadom = ran.nextInt(radomNumber);
		 
		 ArrayList adFeedList = adData.getFeedAdList();
		 int adList = adFeedList.size();
		 
		 // 记录 广告流的权重总数
		 Map<Integer, Integer> adSum = new HashMap<Integer, Integer>();
		 for(int i = 0; i<adFeedList.size();i++){
			 int adWeight = 0;
			 TopicBlock tb = (TopicBlock) adFeedList.get(i);
			 ArrayList<TopicItem>  item = tb.getTopicItems();
			 Iterator<TopicItem> it = item.iterator();
			 while(it.hasNext()){
				 TopicItem adItem = it.next();
				 adWeight += adItem.getWeight();
			 }
			 adSum.put(i, adWeight);
		 }
		 
		 // Product of all block totals, used as a common scale so each block covers an equal slice
		 // of length sum. Totals of 2 and 5 give 10. Large totals can
		 // overflow the long. Zero totals are left out of the product.
		 long sum = 1;
		 for(int w = 0; w< adList; w++){
			 if(adSum.get(w) != 0)
				 sum *= adSum.get(w);
		 }
		 
		  long weightRadomSum = 0;
		  // adList * sum gives the full range. With 2 blocks, sum 10 and a draw of 50, this is
		  // 2*10*50/100 = 10, which selects block 0.
		  weightRadomSum = adList * sum * weightRadom / radomNumber;
		  weightRadomSum = Math.abs(weightRadomSum);
		  
		  if(isTestEdition())
			  Log.d("pingback--mathWeight","随机数是:" + weightRadom + "当前的广告权重随机数：" + weightRadomSum);
		  
		  for(int m = 0; m<adList; m++){
			  
			  if(weightRadomSum <= sum * (m + 1)){
				  location[0] = m;
				  
				  
				  TopicBlock tb = (TopicBlock) adFeedList.get(m);
				  ArrayList<TopicItem>  item = tb.getTopicItems();
				  
				  // This is long division before the widening to double, so the fraction is lost,
				  // and a block total of 0 gives a ratio of 0.
				  double ratioNumber = adSum.get(m) == 0 ? 0 : sum / adSum.get(m);
				  
				  double itemWeightSum = 0;
				  for(int i = 0; i<item.size();i++){
					  if(isTestEdition())
						  Log.d("pingback--mathWeight","当前的广告权重item的比值：" + ratioNumber + "\n" + "广告商的第" + i  + "个广告位置值" + item.get(i).getWeight() * ratioNumber);
					  
						  // Compares the offset inside this block's slice against the running
						  // total of scaled weights; with no match the item index stays
						  // 0.
						  itemWeightSum += item.get(i).getWeight() * ratioNumber;
						  if(weightRadomSum - sum * m <= itemWeightSum){
							  location[1] = i;
							  break;
						  }
				  }
				  break;
			  }
		  }
		  
		  
		  if(isTestEdition())
			  Log.d("pingback--mathWeight","当前的广告权重返回数组是:[" + location[0] + "," + location[1] + "]");
		  
		return location;
	}
	
	
}
