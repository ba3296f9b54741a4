-- 示例更新:入口
print("main 2")
