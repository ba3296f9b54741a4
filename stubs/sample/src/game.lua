-- 示例更新:游戏逻辑
return { level = 2 }
