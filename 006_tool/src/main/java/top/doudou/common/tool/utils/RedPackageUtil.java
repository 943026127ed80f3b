/*
 * Splits a money amount into a given number of random, cent-valued shares that add up to it. The
 * public method checks the count and the per-head share, gives every slot 0.01, shuffles an index
 * order and passes the remainder to the private recursive method. Each call of that method adds
 * one draw to the slot at the current end of the shuffled order. The main method splits 0.14 among
 * 10 repeatedly and prints each split and the running sum per slot.
 */
package top.doudou.common.tool.utils;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;

import top.doudou.common.tool.exception.CustomException;

/**
 * 随机红包算法
 */
public class RedPackageUtil {

    public static void main(String[] args) {

        Map<Integer, BigDecimal> totalByIndex = Maps.newHashMap();

        // Each of the 5,000,000 rounds splits 0.14 among 10 and adds each slot's share to that
        // index's running sum in totalByIndex.
        for (int i = 0; i < 5000000; i++) {
            List<BigDecimal> randomMoney = getRandomMoney(new BigDecimal("0.14"), 10);
            BigDecimal total = new BigDecimal(0);

            for (BigDecimal decimal : randomMoney) {
            }
            for (int j = 0; j < 10; j++) {
                BigDecimal bigDecimal = randomMoney.get(j);
                total = total.add(bigDecimal);

                BigDecimal indexTotal = totalByIndex.get(j);
                if (null == indexTotal) {
                    totalByIndex.put(j, bigDecimal);
                } else {
                    totalByIndex.put(j, indexTotal.add(bigDecimal));
                }
            }

            System.out.println("第" + i + "次" + "   总数：" + total + "    " + randomMoney);
        }

        BigDecimal total = new BigDecimal("0");

        // Prints the accumulated sum for each slot index, which shows how the shares spread across
        // positions.
        totalByIndex.forEach((key, val) -> System.out.print(val + "   "));

    }

    /**
     * @param: redPackage 红包总和
     * @param: num 红包个数
     * @return: java.util.List<java.math.BigDecimal>
     */
    public static List<BigDecimal> getRandomMoney(BigDecimal redPackage, int num) {
        if (num < 1) {
            throw new CustomException("红包的最小个数为1");
        }
        BigDecimal min = new BigDecimal("0.01");
        // truncation keeps the comparison against 0.01 exact
        BigDecimal divide = redPackage.divide(new BigDecimal(num), 4, BigDecimal.ROUND_DOWN);
        // compareTo returning 1 means the per-head share is under 0.01; e.g. 0.05 for 10 gives
        // 0.005 and throws.
        if (min.compareTo(divide) == 1) {
            throw new CustomException("红包的金额不足以发给{}个人,金额为：{}", num, redPackage);
        }

        ArrayList<BigDecimal> result = Lists.newArrayList();
        List<Integer> tempOrder = new ArrayList<>();
        // A single share takes the whole amount directly, skipping the 0.01 pre-allocation.
        if (num == 1) {
            result.add(redPackage);
            return result;
        }

        for (int i = 0; i < num; i++) {
            result.add(min);
            tempOrder.add(i);
        }

        // Remainder after the guaranteed 0.01 per slot; for 0.14 and 10 it is 0.04.
        BigDecimal subtract = redPackage.subtract(min.multiply(new BigDecimal(num)));
        // The recursion takes slot indices from the end of this list, so shuffling sends its draws
        // to random slots.
        Collections.shuffle(tempOrder);

        return getRandomMoney(subtract, num, result, tempOrder);

    }

    private static List<BigDecimal> getRandomMoney(BigDecimal redPackage, int num, List<BigDecimal> result, List<Integer> tempOrder) {
        BigDecimal min = new BigDecimal("0.01");
        // An exact 0.01 remainder goes to the shuffled slot, like every other draw.
        if (min.compareTo(redPackage) == 0) {
            result.set(tempOrder.get(num - 1), result.get(tempOrder.get(num - 1)).add(min));
            return result;
        }
        // Nothing is left to share out.
        if (redPackage.compareTo(new BigDecimal("0.00")) < 1) {
            return result;
        }
        if (num < 1) {
            return result;
        }
        // num drops by one on each call, so each call targets a different slot.
        Integer realOrder = tempOrder.get(num - 1);
        // The last slot takes the whole remainder, so the shares still add up to the total.
        if (num == 1) {
            result.set(realOrder, result.get(realOrder).add(redPackage));
            return result;
        }

        BigDecimal average = redPackage.divide(new BigDecimal(num), 4, BigDecimal.ROUND_HALF_DOWN);
        Random random = new Random();
        // Draws fall in [0, 2×average). For example, a remainder of 0.04 over 10 gives average
        // 0.004 and max 0.008, so each draw is raised to 0.01 below, and the 0.04 ends up as four
        // extra cents on shuffled slots.
        BigDecimal max = average.multiply(new BigDecimal("2"));
        BigDecimal money = (new BigDecimal(random.nextDouble())).multiply(max);

        if (money.compareTo(min) == -1) {
            money = min;
        }

        // Rounded half-up to whole cents before being added to the slot and subtracted from the
        // remainder.
        BigDecimal temp = money.setScale(2, BigDecimal.ROUND_HALF_UP);
        result.set(realOrder, result.get(realOrder).add(temp));
        return getRandomMoney(redPackage.subtract(temp), num - 1, result, tempOrder);
    }


}
